/*
 * Unchecked SecurityException whose message is just the offending file name.
 */
package com.lanvebex.catweb.dsarstartup;

public class UnNormalFileException extends SecurityException{

    public UnNormalFileException(String _fileName){
        super(_fileName);
    }

}
