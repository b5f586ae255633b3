#!/bin/sh
# STAND-IN for the server's native info program (not part of this project), speaking the
# protocol that InfoGatherer reads: it finds a java (in -supposedJVM, else on the PATH) and reports
# the first allowed version that java is of, a writable temp dir, previous installs of a version
# (a folder of the temp dir: shadow, or of the home folder: install, whose run.properties is of
# that version and whose start file is there) and the environment variables asked for, as
# key=value lines in the -out file.
out= jdks= supposedjvm= supposedtmp= wanttmp= findinstall= envs=
while [ $# -gt 0 ]; do
    case "$1" in
        -out) out=$2; shift ;;
        -findjdk) jdks=$2; shift ;;
        -supposedJVM) supposedjvm=$2; shift ;;
        -supposedTmp) supposedtmp=$2; shift ;;
        -tmpdir) wanttmp=1 ;;
        -findInstall) findinstall=$2; shift ;;
        -getenv) envs="$envs $2"; shift ;;
    esac
    shift
done
[ -n "$out" ] || { echo "usage: $0 -out <file> [options]" >&2; exit 2; }
: > "$out"

if [ -n "$jdks" ]; then
    if [ -n "$supposedjvm" ] && [ -x "$supposedjvm/bin/java" ]; then
        java=$supposedjvm/bin/java
    else
        java=$(command -v java)
    fi
    if [ -n "$java" ]; then
        java=$(readlink -f "$java")
        version=$("$java" -version 2>&1 | sed -n 's/.*version "\([^"]*\)".*/\1/p' | head -n 1)
        for allowed in $(echo "$jdks" | tr ';' ' '); do
            case "$version" in
                "$allowed"|"$allowed".*|"$allowed"_*)
                    bin=$(dirname "$java")
                    {
                        echo "jvmexe=$java"
                        echo "jvmclasses=$(dirname "$bin")/lib/modules"
                        echo "javapath=$bin"
                        echo "javaexefile=$(basename "$java")"
                        echo "jvmversion=$allowed"
                    } >> "$out"
                    break ;;
            esac
        done
    fi
fi

tmp=
for dir in "$supposedtmp" "${TMPDIR:-/tmp}"; do
    if [ -n "$dir" ] && [ -d "$dir" ] && [ -w "$dir" ]; then tmp=$dir; break; fi
done
if [ -n "$wanttmp" ] && [ -n "$tmp" ]; then
    echo "tmpdir=$tmp" >> "$out"
fi

if [ -n "$findinstall" ]; then
    for kind in shadow install; do
        if [ $kind = shadow ]; then base=$tmp; else base=$HOME; fi
        [ -n "$base" ] || continue
        for run in "$base"/*/run.properties; do
            start=$(sed -n 's/^startupfile=//p' "$run" 2>/dev/null)
            if [ -n "$start" ] && [ -e "$(dirname "$run")/$start" ] && grep -qx "version=$findinstall" "$run"; then
                echo "previous $kind=$(dirname "$run")" >> "$out"
                break
            fi
        done
    done
fi

for name in $envs; do
    value=$(printenv "$name") && echo "env $name=$value" >> "$out"
done
echo endend
