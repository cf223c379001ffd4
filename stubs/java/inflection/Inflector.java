// Stand-in for the Inflector library: inflect(word, 2) gives the singular of an English plural, as Util.singularizeString uses it.
package inflection;

import java.util.Locale;

public class Inflector {
    /** With 2 the word is made singular (-ies to -y, -sses/-xes/-ches/-shes drop -es, else -s drops); other values leave it. */
    public static String inflect(String word, int form) {
        if (form != 2 || word == null) {
            return word;
        }
        String lower = word.toLowerCase(Locale.ROOT);
        int n = word.length();
        if (lower.endsWith("ies") && n > 3) {
            return word.substring(0, n - 3) + (Character.isUpperCase(word.charAt(n - 1)) ? "Y" : "y");
        }
        if (lower.endsWith("sses") || lower.endsWith("xes") || lower.endsWith("ches") || lower.endsWith("shes")) {
            return word.substring(0, n - 2);
        }
        if (lower.endsWith("s") && !lower.endsWith("ss") && n > 1) {
            return word.substring(0, n - 1);
        }
        return word;
    }
}
