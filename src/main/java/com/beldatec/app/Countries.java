/*
 * Holds a country table as two strings of semicolon-separated records, each ISO|name|calling
 * code|national length, and turns them into Country objects by parsing again on every call. list()
 * returns the pinned rows ahead of the full table, fromNumber picks a country by calling-code
 * prefix, and full normalises a typed number into calling code plus national digits. A length of
 * zero means the national length is not fixed, which full treats as 6 to 12 digits. Qatar, the
 * first pinned row, is the fallback everywhere.
 */
package com.beldatec.app;

import java.util.ArrayList;
import java.util.List;

public final class Countries {
    /**
     * Order matters: qatar() takes the first record, so QA must stay first.
     */
    static final String PINNED =
        "QA|Qatar|974|8;DZ|Algeria|213|9;SA|Saudi Arabia|966|9;AE|United Arab Emirates|971|9;" +
        "KW|Kuwait|965|8;OM|Oman|968|8;BH|Bahrain|973|8;EG|Egypt|20|10;MA|Morocco|212|9;TN|Tunisia|216|8;FR|France|33|9";

    /**
     * Codes 1 and 7 are shared. On equal matches fromNumber keeps the earliest record, so a number
     * starting with "1" resolves to Canada and one starting with "7" to Kazakhstan.
     */
    static final String ALL =
        "AF|Afghanistan|93|9;AL|Albania|355|9;DZ|Algeria|213|9;AD|Andorra|376|6;AO|Angola|244|9;AR|Argentina|54|0;AM|Armenia|374|8;AU|Australia|61|9;AT|Austria|43|0;AZ|Azerbaijan|994|9;"
        + "BH|Bahrain|973|8;BD|Bangladesh|880|10;BY|Belarus|375|9;BE|Belgium|32|9;BJ|Benin|229|0;BT|Bhutan|975|8;BO|Bolivia|591|8;BA|Bosnia and Herzegovina|387|0;BW|Botswana|267|8;BR|Brazil|55|11;BN|Brunei|673|7;BG|Bulgaria|359|9;BF|Burkina Faso|226|8;BI|Burundi|257|8;"
        + "KH|Cambodia|855|0;CM|Cameroon|237|9;CA|Canada|1|10;CV|Cape Verde|238|7;CF|Central African Republic|236|8;TD|Chad|235|8;CL|Chile|56|9;CN|China|86|11;CO|Colombia|57|10;KM|Comoros|269|7;CG|Congo|242|9;CD|Congo (DRC)|243|9;CR|Costa Rica|506|8;CI|Côte d'Ivoire|225|10;HR|Croatia|385|0;CU|Cuba|53|8;CY|Cyprus|357|8;CZ|Czechia|420|9;"
        + "DK|Denmark|45|8;DJ|Djibouti|253|8;DO|Dominican Republic|1|10;"
        + "EC|Ecuador|593|9;EG|Egypt|20|10;SV|El Salvador|503|8;GQ|Equatorial Guinea|240|9;ER|Eritrea|291|7;EE|Estonia|372|0;SZ|Eswatini|268|8;ET|Ethiopia|251|9;"
        + "FI|Finland|358|0;FR|France|33|9;GA|Gabon|241|0;GM|Gambia|220|7;GE|Georgia|995|9;DE|Germany|49|0;GH|Ghana|233|9;GR|Greece|30|10;GT|Guatemala|502|8;GN|Guinea|224|9;GW|Guinea-Bissau|245|0;"
        + "HT|Haiti|509|8;HN|Honduras|504|8;HK|Hong Kong|852|8;HU|Hungary|36|9;"
        + "IS|Iceland|354|7;IN|India|91|10;ID|Indonesia|62|0;IR|Iran|98|10;IQ|Iraq|964|10;IE|Ireland|353|9;IT|Italy|39|0;"
        + "JM|Jamaica|1|10;JP|Japan|81|10;JO|Jordan|962|9;"
        + "KZ|Kazakhstan|7|10;KE|Kenya|254|9;XK|Kosovo|383|8;KW|Kuwait|965|8;KG|Kyrgyzstan|996|9;"
        + "LA|Laos|856|0;LV|Latvia|371|8;LB|Lebanon|961|0;LS|Lesotho|266|8;LR|Liberia|231|0;LY|Libya|218|9;LI|Liechtenstein|423|7;LT|Lithuania|370|8;LU|Luxembourg|352|9;"
        + "MO|Macau|853|8;MG|Madagascar|261|9;MW|Malawi|265|9;MY|Malaysia|60|0;MV|Maldives|960|7;ML|Mali|223|8;MT|Malta|356|8;MR|Mauritania|222|8;MU|Mauritius|230|8;MX|Mexico|52|10;MD|Moldova|373|8;MC|Monaco|377|0;MN|Mongolia|976|8;ME|Montenegro|382|0;MA|Morocco|212|9;MZ|Mozambique|258|9;MM|Myanmar|95|0;"
        + "NA|Namibia|264|9;NP|Nepal|977|10;NL|Netherlands|31|9;NZ|New Zealand|64|0;NI|Nicaragua|505|8;NE|Niger|227|8;NG|Nigeria|234|10;KP|North Korea|850|0;MK|North Macedonia|389|8;NO|Norway|47|8;"
        + "OM|Oman|968|8;PK|Pakistan|92|10;PS|Palestine|970|9;PA|Panama|507|8;PG|Papua New Guinea|675|8;PY|Paraguay|595|9;PE|Peru|51|9;PH|Philippines|63|10;PL|Poland|48|9;PT|Portugal|351|9;"
        + "PR|Puerto Rico|1|10;QA|Qatar|974|8;"
        + "RO|Romania|40|9;RU|Russia|7|10;RW|Rwanda|250|9;"
        + "SA|Saudi Arabia|966|9;SN|Senegal|221|9;RS|Serbia|381|0;SC|Seychelles|248|7;SL|Sierra Leone|232|8;SG|Singapore|65|8;SK|Slovakia|421|9;SI|Slovenia|386|8;SO|Somalia|252|0;ZA|South Africa|27|9;KR|South Korea|82|0;SS|South Sudan|211|9;ES|Spain|34|9;LK|Sri Lanka|94|9;SD|Sudan|249|9;SR|Suriname|597|7;SE|Sweden|46|0;CH|Switzerland|41|9;SY|Syria|963|9;"
        + "TW|Taiwan|886|9;TJ|Tajikistan|992|9;TZ|Tanzania|255|9;TH|Thailand|66|9;TG|Togo|228|8;TT|Trinidad and Tobago|1|10;TN|Tunisia|216|8;TR|Türkiye|90|10;TM|Turkmenistan|993|8;"
        + "UG|Uganda|256|9;UA|Ukraine|380|9;AE|United Arab Emirates|971|9;GB|United Kingdom|44|10;US|United States|1|10;UY|Uruguay|598|8;UZ|Uzbekistan|998|9;"
        + "VE|Venezuela|58|10;VN|Vietnam|84|0;YE|Yemen|967|9;ZM|Zambia|260|9;ZW|Zimbabwe|263|9";

    /**
     * Every record must have four fields and a numeric length, or this throws. It returns a fresh
     * mutable list, which list() then appends to.
     */
    private static List<Country> parse(String rows) {
        List<Country> out = new ArrayList<>();
        for (String r : rows.split(";")) {
            String[] f = r.split("\\|");
            out.add(new Country(f[0], f[1], f[2], Integer.parseInt(f[3])));
        }
        return out;
    }

    /** Pinned countries first, then the full list (which repeats them). */
    public static List<Country> list() {
        List<Country> out = parse(PINNED);
        // Pinned countries therefore appear twice, once near the top and once in alphabetical
        // position.
        out.addAll(parse(ALL));
        return out;
    }

    /**
     * Each call builds a new Country, so compare countries by iso rather than by identity.
     */
    public static Country qatar() { return parse(PINNED).get(0); }

    /** Country whose calling code is the longest prefix of the number (first one wins on ties); Qatar if none. */
    public static Country fromNumber(String phone) {
        Country best = null;
        if (phone != null) {
            for (Country c : parse(ALL)) {
                // Codes are digit strings, so a phone with a leading "+" matches nothing and falls
                // back to Qatar. A strictly longer code is needed to replace an earlier match.
                if (phone.startsWith(c.code) && (best == null || c.code.length() > best.code.length())) best = c;
            }
        }
        return best != null ? best : qatar();
    }

    /** Calling code followed by the national digits for this country, or null if the length doesn't fit. */
    public static String full(Country c, String phone) {
        // Everything but digits is dropped, so "+974 5512-3456" becomes "97455123456".
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        // A "00" international prefix is always removed. A bare calling code is removed only when
        // the digits are longer than the expected national length, or longer than 12 when len is
        // 0. For Qatar (len 8), "97455123456" has 11 digits and becomes "55123456", while an
        // 8-digit local number is kept. Leading trunk zeros are then stripped.
        if (digits.startsWith("00" + c.code)) digits = digits.substring(c.code.length() + 2);
        else if (digits.startsWith(c.code) && digits.length() > (c.len > 0 ? c.len : 12)) digits = digits.substring(c.code.length());
        while (digits.startsWith("0")) digits = digits.substring(1);
        // For France (len 9), "0612345678" loses its zero and becomes "612345678", which has 9
        // digits and passes. The result is "33612345678", with no "+".
        boolean ok = c.len > 0 ? digits.length() == c.len : (digits.length() >= 6 && digits.length() <= 12);
        if (!ok) return null;
        return c.code + digits;
    }

    /**
     * Immutable; a len of 0 marks a country with no fixed national length.
     */
    public static final class Country {
        public final String iso, name, code;
        public final int len;
        Country(String iso, String name, String code, int len) {
            this.iso = iso; this.name = name; this.code = code; this.len = len;
        }
        /** Regional-indicator flag emoji built from the ISO code. */
        public String flag() {
            // Any ISO value that is not two characters gets the white flag.
            if (iso.length() != 2) return "🏳";
            // Each uppercase letter is offset from the regional indicator A, so "QA" becomes
            // U+1F1F6 followed by U+1F1E6.
            int a = 0x1F1E6, c0 = 'A';
            return new String(Character.toChars(a + iso.charAt(0) - c0))
                 + new String(Character.toChars(a + iso.charAt(1) - c0));
        }
        /** Display label, e.g. "🇶🇦  Qatar  +974". */
        public String label() { return flag() + "  " + name + "  +" + code; }
    }
}
