// Stand-in for the legacy barcode picker SDK's scan listener (d.c.a.c_2).
package d.c.a;

public interface c_2 {
    void didScan(h session);
}
