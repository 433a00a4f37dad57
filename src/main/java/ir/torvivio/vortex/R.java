package ir.torvivio.vortex;

public final class R {
    private R() {
    }
}
