/*
 * Java versions of the proxy auto-config helper functions, plus a JavaScript shExpMatch and the
 * list of helper names, so a script engine can call these methods. The range functions take every
 * argument as a string and treat the text "undefined" as a missing argument, so the count of real
 * arguments is worked out from which trailing values are "undefined" or "GMT". The days and months
 * tables turn names into Calendar constants, and getCalendar picks the GMT or the local zone. The
 * local address is looked up once and cached for myIpAddress, getLocalDomain and isInLocalDomain.
 */
package com.lanvebex.portalnative.proxy;

import com.lanvebex.portalnative.security.SecurityCalls;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class PACFunctions {
    /**
     * Line separator used to join the lines of JS_SCRIPT.
     */
    private static final String cr = "\n";

    /** 
     * The javascript code for some less common functions,
     * the shExpMatch function 
     */
    public static final String JS_SCRIPT = "function shExpMatch(text, pattern) {" + cr + "  var tmp = pattern;" + cr + "  tmp = tmp.replace(/\\./g, \"\\\\.\");" + cr + "  tmp = tmp.replace(/\\*/g, \"\\.\\*\");"
            + cr + "  var rexp = new RegExp(\"^\" + tmp + \"$\", \"gi\");" + cr + "  var result = rexp.test(text);" + cr + "  return result;" + cr + "}" + cr;

    /**
     * The list of our own implemented javascript functions
     */
    public static final String[] JS_FUNCTIONS = { "myIpAddress", "isInNet", "isPlainHostName", "dnsDomainIs", "localHostOrDomainIs", "isResolvable", "dnsResolve", "dnsDomainLevels",
            "weekdayRange", "dateRange", "timeRange" };

    /**
     * The value a missing argument arrives as; the range functions test trailing arguments against
     * it.
     */
    private static final String UNDEFINED = "undefined";

    /**
     * Only the exact upper-case strings are recognized: "mon" is not a key of days, and only "GMT"
     * switches the zone.
     */
    public static final String GMT = "GMT";
    public static final String SUN = "SUN";
    public static final String MON = "MON";
    public static final String TUE = "TUE";
    public static final String WED = "WED";
    public static final String THU = "THU";
    public static final String FRI = "FRI";
    public static final String SAT = "SAT";

    public static final String JAN = "JAN";
    public static final String FEB = "FEB";
    public static final String MAR = "MAR";
    public static final String APR = "APR";
    public static final String MAY = "MAY";
    public static final String JUN = "JUN";
    public static final String JUL = "JUL";
    public static final String AUG = "AUG";
    public static final String SEP = "SEP";
    public static final String OCT = "OCT";
    public static final String NOV = "NOV";
    public static final String DEC = "DEC";

    private static final Hashtable days = new Hashtable();
    static {
        // Calendar numbers Sunday 1 through Saturday 7, which weekdayRange compares as plain
        // integers.
        days.put(SUN, new Integer(Calendar.SUNDAY));
        days.put(MON, new Integer(Calendar.MONDAY));
        days.put(TUE, new Integer(Calendar.TUESDAY));
        days.put(WED, new Integer(Calendar.WEDNESDAY));
        days.put(THU, new Integer(Calendar.THURSDAY));
        days.put(FRI, new Integer(Calendar.FRIDAY));
        days.put(SAT, new Integer(Calendar.SATURDAY));
    }

    private static final Hashtable months = new Hashtable();
    static {
        // Calendar numbers months from 0 for January to 11 for December.
        months.put(JAN, new Integer(Calendar.JANUARY));
        months.put(FEB, new Integer(Calendar.FEBRUARY));
        months.put(MAR, new Integer(Calendar.MARCH));
        months.put(APR, new Integer(Calendar.APRIL));
        months.put(MAY, new Integer(Calendar.MAY));
        months.put(JUN, new Integer(Calendar.JUNE));
        months.put(JUL, new Integer(Calendar.JULY));
        months.put(AUG, new Integer(Calendar.AUGUST));
        months.put(SEP, new Integer(Calendar.SEPTEMBER));
        months.put(OCT, new Integer(Calendar.OCTOBER));
        months.put(NOV, new Integer(Calendar.NOVEMBER));
        months.put(DEC, new Integer(Calendar.DECEMBER));
    }

    public PACFunctions() {}

    public static boolean isPlainHostName(String host) {
        return host.indexOf('.') < 0;
    }

    public static String myIpAddress() {
        // Null when the local host could not be resolved; both calls read the same cached address.
        if (getLocalAddress() == null) {
            return null;
        }
        return getLocalAddress().getHostAddress();
    }

    public static boolean isInNet(String host, String net, String mask) {
        byte[] hostOctets = getHostAddress(host);
        byte[] netOctets = getHostAddress(net);
        byte[] maskOctets = getHostAddress(mask);

        // Only the first four bytes are compared.
        for (int i = 0; i < 4; i++) {
            if ((hostOctets[i] & maskOctets[i]) != (netOctets[i] & maskOctets[i])) { return false; }
        }
        return true;
    }

    public static boolean dnsDomainIs(String host, String domain) {
        String hostDomain = parseDomain(host);
        if (hostDomain == null) {
            // host did not begin with a domain name, so try to
            // resolve it and get its domain name (can still return null)
            try {
                InetAddress hostAddress = InetAddress.getByName(host);
                String fullHostName = hostAddress.getHostName();
                hostDomain = parseDomain(fullHostName);
            } catch (UnknownHostException uhe) {
            }
        }
        if (hostDomain == null) {
            if (ProxyConfiguration.debugMode) {
                System.out.println("PACFunctions.dnsDomainIs(" + host + ", " + domain + "): could not retrieve host domain");
            }
            return false;
        } else {
            // The dot prefix lets a domain written as ".example.com" match: "a.b.example.com"
            // yields ".b.example.com", which ends with ".example.com".
            return ("." + hostDomain).endsWith(domain);
        }
    }

    public static boolean localHostOrDomainIs(String host, String hostdomain) {
        if (host.equals(hostdomain) || hostdomain.startsWith(host + ".")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isResolvable(String host) {
        try {
            // Only whether the lookup succeeds matters; the address itself is discarded.
            SecurityCalls.getInstance().getInetAddressByName(host);
        } catch (UnknownHostException e) {
            return false;
        }
        return true;
    }

    public static String dnsResolve(String host) {
        InetAddress ia;
        try {
            // Returns the address in text form, or null when the lookup throws
            // UnknownHostException.
            ia = SecurityCalls.getInstance().getInetAddressByName(host);
        } catch (UnknownHostException e) {
            return null;
        }
        return ia.getHostAddress();
    }

    public static int dnsDomainLevels(String host) {
        int count = 0;

        for (int i = 0; i < host.length(); i++) {
            if (host.charAt(i) == '.') {
                count++;
            }
        }

        return count;
    }

    /**
     * 
     * wd1: required
     * wd2: opt<br>
     * gmt: opt<br>
     * 1 argument --> wd1<br>
     * 2 arguments --> wd1, gmt<br>
     * 3 arguments --> wd1, wd2, gmt<br>
     */
    public static boolean weekdayRange(String wd1, String wd2, String gmt) {

        // With two script arguments the second arrives as "GMT", meaning a single day in GMT; with
        // one it arrives as "undefined", meaning a single day in local time. In the three-argument
        // form gmt is used as given.
        if (wd2.equals(GMT)) {
            wd2 = wd1;
            gmt = GMT;
        } else if (wd2.equals(UNDEFINED)) {
            wd2 = wd1;
            gmt = null;
        }

        // An unknown day name fails the whole test instead of throwing.
        if (!days.containsKey(wd1) || !days.containsKey(wd2)) return false;

        Calendar cal = getCalendar(gmt);
        Integer today = new Integer(cal.get(Calendar.DAY_OF_WEEK));
        Integer start = (Integer) days.get(wd1);
        Integer end = (Integer) days.get(wd2);

        // A start after the end wraps over the week: FRI (6) to MON (2) holds on SUN (1) because 1
        // <= 2.
        if (start.intValue() <= end.intValue()) {
            if (start.intValue() <= today.intValue() && end.intValue() >= today.intValue()) { return true; }
        } else if (today.intValue() >= start.intValue() || today.intValue() <= end.intValue()) { return true; }

        return false;
    }

    /**
     * 1 argument --> hour1<br>
     * 2 arguments --> hour1 hour2<br>
     * 3 arguments --> hour1 hour2 GMT<br>
     * 4 arguments --> hour1 min1 hour2 min2 <br>
     * 5 arguments --> hour1 min1 hour2 min2 GMT<br>
     * 6 arguments --> hour1 min1 sec1 hour2 min2 sec2<br>
     * 7 arguments --> hour1 min1 sec1 hour2 min2 sec2 GMT<br>
     */
    public static boolean timeRange(int hour1, String s2, String s3, String s4, String s5, String s6, String s7) {
        // Each flag says whether that argument parses as an int; "undefined" and "GMT" do not.
        boolean secondArgInt = isInt(s2);
        boolean thirdArgInt = isInt(s3);
        boolean forthArgInt = isInt(s4);
        boolean fifthArgInt = isInt(s5);
        boolean sixthArgInt = isInt(s6);

        int hour2 = 0;
        int min1 = 0, min2 = 0;
        int sec1 = 0, sec2 = 0;

        // Only the first hour is range-checked here; the other values go to Calendar unchecked.
        if (hour1 < 0 || hour1 > 23) return false;

        // A single hour means one hour window: 9 gives 9:00:00 to 10:00:00, and 23 gives 23:00:00
        // to 0:00:00, which the midnight wrap below handles.
        if (s2.equals(UNDEFINED) || s2.equals(GMT)) {
            if (hour1 == 23) return timeRange(hour1, min1, sec1, 0, min1, sec2, s2);
            return timeRange(hour1, min1, sec1, hour1 + 1, min1, sec2, s2);
        }
        // Two hours: timeRange(9, "17") covers 9:00:00 to 17:00:00.
        if (secondArgInt && (s3.equals(UNDEFINED) || s3.equals(GMT))) {
            hour2 = Integer.parseInt(s2);
            return timeRange(hour1, min1, sec1, hour2, min1, sec2, s3);
        }

        // From here on the four- and six-value forms need the second to fourth arguments to be
        // ints.
        if (!secondArgInt || !thirdArgInt || !forthArgInt) return false;
        // Four values are hour1 min1 hour2 min2, e.g. 8, 30, 17, 45 covers 8:30:00 to 17:45:00.
        if (s5.equals(UNDEFINED) || s5.equals(GMT)) {
            min1 = Integer.parseInt(s2);
            hour2 = Integer.parseInt(s3);
            min2 = Integer.parseInt(s4);

            return timeRange(hour1, min1, sec1, hour2, min2, sec2, s5);
        }

        if (!fifthArgInt || !sixthArgInt) return false;
        // Six values are accepted only if the seventh is missing or "GMT".
        if (!s7.equals(UNDEFINED) && !s7.equals(GMT)) return false;

        min1 = Integer.parseInt(s2);
        sec1 = Integer.parseInt(s3);
        hour2 = Integer.parseInt(s4);
        min2 = Integer.parseInt(s5);
        sec2 = Integer.parseInt(s6);

        return timeRange(hour1, min1, sec1, hour2, min2, sec2, s7);
    }

    /**
     *         1 argument --> day<br>
     *         1 argument --> month<br>
     *         2 arguments --> day1, day2<br>
     *         2 arguments --> month1, month2<br>
     *         2 arguments --> year1, year2<br>
     *         2 arguments --> month, GMT<br>
     *         3 arguments --> day1, day2, GMT<br>
     *         3 arguments --> month1, month2, GMT<br>
     *         3 arguments --> year1, year2, GMT<br>
     *         4 arguments --> day1, month1, day2, month2<br>
     *         5 arguments --> month1, year1, month2, year2, GMT<br>
     *         6 arguments --> day1, month1, year1, day2, month2, year2<br>
     *         7 arguments --> day1, month1, year1, day2, month2, year2, GMT<br>
     */
    public static boolean dateRange(String s1, String s2, String s3, String s4, String s5, String s6, String s7) {

        boolean firstArgInt = isInt(s1);
        boolean secondArgInt = isInt(s2);
        boolean thirdArgInt = isInt(s3);
        boolean forthArgInt = isInt(s4);
        boolean sixthArgInt = isInt(s6);

        // A numeric first argument means a day, a year or the day-month forms; otherwise it must
        // be a month name.
        if (firstArgInt) {
            int i1 = Integer.parseInt(s1);

            if (s2.equals(UNDEFINED) || s2.equals(GMT)) {
                // A single number above 31 is a year and one from 1 to 31 a day, so 15 means the
                // 15th of any month; zero or less ends in false.
                if (i1 > 31) return dateRangeYear(i1, i1, s2);
                if (i1 > 0) return dateRangeDay(i1, i1, s2);

            } else {
                if (secondArgInt && (s3.equals(UNDEFINED) || s3.equals(GMT))) {
                    int i2 = Integer.parseInt(s2);
                    // Two numbers are years if both exceed 31, otherwise days if both are
                    // positive, so dateRange(1, 15) holds on days 1 to 15.
                    if (i1 > 31 && i2 > 31) return dateRangeYear(i1, i2, s3);
                    if (i1 > 0 && i2 > 0) return dateRangeDay(i1, i2, s3);
                } else {
                    // Four values day month day month, e.g. 1, "JAN", 15, "MAR".
                    if (months.containsKey(s2) && months.containsKey(s4) && thirdArgInt && (s5.equals(UNDEFINED) || s5.equals(GMT))) {
                        int i3 = Integer.parseInt(s3);
                        return dateRangeDayMonth(i1, s2, i3, s4, s5);

                    } else {
                        // Six values day month year day month year, with the seventh missing or
                        // "GMT".
                        if (months.containsKey(s2) && months.containsKey(s5) && thirdArgInt && forthArgInt && sixthArgInt
                                && (s7.equals(UNDEFINED) || s7.equals(GMT))) {
                            int i3 = Integer.parseInt(s3);
                            int i4 = Integer.parseInt(s4);
                            int i6 = Integer.parseInt(s6);
                            return dateRangeDayMonthYear(i1, s2, i3, i4, s5, i6, s7);
                        }
                    }
                }
            }
        } else {
            if (months.containsKey(s1)) {
                // One month name matches just that month; two names form a month range.
                if (s2.equals(UNDEFINED) || s2.equals(GMT)) { return dateRangeMonth(s1, s1, s2); }
                if ((months.containsKey(s2) && (s3.equals(UNDEFINED) || s3.equals(GMT)))) { return dateRangeMonth(s1, s2, s3); }
                // Four values month year month year, with the fifth missing or "GMT".
                if (months.containsKey(s3) && (s5.equals(UNDEFINED) || s5.equals(GMT)) && secondArgInt && forthArgInt) {
                    int i2 = Integer.parseInt(s2);
                    int i4 = Integer.parseInt(s4);
                    return dateRangeMonthYear(s1, i2, s3, i4, s5);
                }
            }
        }

        return false;
    }

    private static boolean isInt(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            // Also reached for null, since Integer.parseInt throws NumberFormatException on it.
            return false;
        }

        return true;
    }

    private static boolean dateRangeDay(int day1, int day2, String gmt) {
        Calendar cal = getCalendar(gmt);

        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        // Inclusive and not wrapped over a month end, so 25 to 5 holds on no day.
        if (day1 <= dayOfMonth && dayOfMonth <= day2) return true;

        return false;
    }

    private static boolean dateRangeMonth(String month1, String month2, String gmt) {
        Calendar cal = getCalendar(gmt);
        Calendar before = getCalendar(gmt);
        Calendar after = getCalendar(gmt);

        int month = cal.get(Calendar.MONTH);

        // Endpoint months are checked first because before and after keep today's day and time, so
        // the strict test at the end would miss a date inside either end month.
        if (month == ((Integer) months.get(month1)).intValue() || month == ((Integer) months.get(month2)).intValue()) return true;

        // For JUN to AUG on the 10th of JUL, before is 10 JUN and after is 10 AUG, and today lies
        // between them.
        before.set(Calendar.MONTH, ((Integer) months.get(month1)).intValue());
        after.set(Calendar.MONTH, ((Integer) months.get(month2)).intValue());

        // When the end precedes the start, NOV to FEB spans the year end: the start moves a year
        // back for a date before the end, else the end moves a year ahead.
        if (before.after(after)) {
            if (cal.before(after)) before.add(Calendar.YEAR, -1);
            else after.add(Calendar.YEAR, 1);
        }

        if (cal.after(before) && cal.before(after)) return true;
        return false;
    }

    private static boolean dateRangeYear(int year1, int year2, String gmt) {
        Calendar cal = getCalendar(gmt);

        int year = cal.get(Calendar.YEAR);

        // Both years are included.
        if (year1 <= year && year <= year2) return true;

        return false;
    }

    private static boolean dateRangeDayMonth(int day1, String month1, int day2, String month2, String gmt) {

        // Day and month are checked separately, so 1 JAN to 15 MAR holds only on days 1 to 15 of
        // January, February and March.
        boolean day = dateRangeDay(day1, day2, gmt);
        boolean month = dateRangeMonth(month1, month2, gmt);

        return day && month;
    }

    private static boolean dateRangeMonthYear(String month1, int year1, String month2, int year2, String gmt) {

        // Month and year are checked separately, in the same way as the day-month form.
        boolean month = dateRangeMonth(month1, month2, gmt);
        boolean year = dateRangeYear(year1, year2, gmt);

        return month && year;
    }

    private static boolean dateRangeDayMonthYear(int day1, String month1, int year1, int day2, String month2, int year2, String gmt) {

        boolean day = dateRangeDay(day1, day2, gmt);
        boolean month = dateRangeMonth(month1, month2, gmt);
        boolean year = dateRangeYear(year1, year2, gmt);

        return day && month && year;
    }

    /**
     * Only the exact string "GMT" sets the GMT zone; null, "undefined" and anything else keep the
     * default zone.
     */
    private static Calendar getCalendar(String gmt) {
        Calendar cal = Calendar.getInstance();

        if (GMT.equals(gmt)) cal.setTimeZone(TimeZone.getTimeZone(gmt));

        return cal;
    }

    /**
     * Start and end are today's date at the given times. An end earlier than the start spans
     * midnight, so 22:00 to 2:00 holds 1:00: the start moves to the day before for a time before
     * the end, else the end moves to the next day.
     */
    private static boolean timeRange(int hour1, int min1, int sec1, int hour2, int min2, int sec2, String gmt) {
        // The current time is read first, then before and after copy today's date with the given
        // hour, minute and second set.
        Calendar cal = getCalendar(gmt);
        Calendar before = getCalendar(gmt);
        Calendar after = getCalendar(gmt);

        before.set(Calendar.HOUR_OF_DAY, hour1);
        before.set(Calendar.MINUTE, min1);
        before.set(Calendar.SECOND, sec1);

        after.set(Calendar.HOUR_OF_DAY, hour2);
        after.set(Calendar.MINUTE, min2);
        after.set(Calendar.SECOND, sec2);

        if (before.after(after)) {
            if (cal.before(after)) before.add(Calendar.DAY_OF_MONTH, -1);
            else after.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Both comparisons are strict, so a time equal to either end is outside.
        if (cal.after(before) && cal.before(after)) return true;

        return false;
    }

    private static byte[] getHostAddress(String host) {
        byte[] result;

        try {
            InetAddress ia = SecurityCalls.getInstance().getInetAddressByName(host);
            result = ia.getAddress();
        } catch (UnknownHostException e) {
            result = new byte[] { 0, 0, 0, 0 };
        }

        return result;
    }

    /**
     * Decides whether a host is local: with no known local domain, dotless names are local; if the
     * host's domain is known it must equal the local domain; else the name qualified with the
     * local domain must resolve to hostAddress.
     */
    public static boolean isInLocalDomain(final String hostname, final InetAddress hostAddress) {
        if (ProxyConfiguration.debugMode) {
            System.out.println("PACFunctions.isInLocalDomain(" + hostname + ")");
        }
        final String localDomain = getLocalDomain();
        if (ProxyConfiguration.debugMode) {
            System.out.println(" - local domain: " + localDomain);
        }
        if (localDomain == null) {
            if (isPlainHostName(hostname)) {
                if (ProxyConfiguration.debugMode) {
                    System.out.println(" -> hostname is plain: assume it's local");
                }
                return true;
            }
            if (ProxyConfiguration.debugMode) {
                System.out.println(" -> hostname contains '.': assume it's not local");
            }
            return false;
        }
        // Takes the domain from the name itself, or else from the host name of the given address.
        String hostDomain = parseDomain(hostname);
        if (hostDomain == null) {
            final String fullHostName = (hostAddress == null ? null : hostAddress.getHostName());
            if (fullHostName != null) {
                hostDomain = parseDomain(fullHostName);
            }
        }
        if (ProxyConfiguration.debugMode) {
            System.out.println(" - host domain: " + hostDomain);
        }
        if (hostDomain != null) {
            // host domain is known: compare it with the local domain
            if (localDomain.equals(hostDomain)) {
                if (ProxyConfiguration.debugMode) {
                    System.out.println(" -> host is on local domain");
                }
                return true;
            }
            if (ProxyConfiguration.debugMode) {
                System.out.println(" -> host is not on local domain");
            }
            return false;
        }
        // trying to resolve host name as unqualified name
        InetAddress hostAddress2 = null;
        try {
            // Qualifies the bare name with the local domain, e.g. "intranet" becomes
            // "intranet.example.com", and resolves it.
            hostAddress2 = InetAddress.getByName(hostname + "." + getLocalDomain());
        } catch (UnknownHostException uhe) {
        }
        if (hostAddress2 == null) {
            if (ProxyConfiguration.debugMode) {
                System.out.println(" -> could not resolve address '" + hostname + "." + getLocalDomain() + "': not local");
            }
            return false;
        }
        // A null hostAddress never equals the resolved address, so the host counts as not local.
        if (hostAddress2.equals(hostAddress)) {
            if (ProxyConfiguration.debugMode) {
                System.out.println(" -> address '" + hostname + "." + getLocalDomain() + "' is equal to '" + hostname + "': local");
            }
            return true;
        }
        if (ProxyConfiguration.debugMode) {
            System.out.println(" -> address '" + hostname + "." + getLocalDomain() + "' is different from '" + hostname + "': not local");
        }
        return false;
    }

    /**
     * Get the host domain
     * @param iHostName the host name
     * @return the found domain, (e.g. example.com from www.example.com)
     */
    public static String parseDomain(final String iHostName) {
        if (iHostName == null) {
            return null;
        }
        final int idx = iHostName.indexOf('.');
        if (idx < 0) {
            return null; // hostName was not qualified
        }
        return iHostName.substring(idx + 1);
    }

    /**
     * Cached result of the local host lookup, shared by all callers.
     */
    private static InetAddress _localAddress;

    /**
     * Get the local address
     * @return the local address
     */
    public static InetAddress getLocalAddress() {
        // Looks up the local host once; after a failure the field stays null, so the next call
        // tries again.
        if (_localAddress == null) {
            try {
                _localAddress = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                if (ProxyConfiguration.debugMode) {
                    System.out.println("PACFunctions.getLocalAddress() ERROR:");
                    e.printStackTrace();
                }
            }
        }
        return _localAddress;
    }

    /**
     * Get the local domain, which is the domain of the local address.
     * @return the domain of the local host (e.g. example.com if the local
     *         address is host.example.com)
     */
    public static String getLocalDomain() {
        // Null when the local address is unknown or its host name has no dot.
        if (getLocalAddress() == null) {
            return null;
        }
        return parseDomain(getLocalAddress().getHostName());
    }
}
