// Stand-in for the legacy barcode picker SDK's scan session (d.c.a.h): holds the codes of one scan.
package d.c.a;

import java.util.ArrayList;
import java.util.List;

public class h {
    private final List<com.belritra.recognition.a> codes;

    public h(List<com.belritra.recognition.a> codes) {
        this.codes = new ArrayList<>(codes);
    }

    /** The newly recognized codes. */
    public List<com.belritra.recognition.a> a() {
        return codes;
    }
}
