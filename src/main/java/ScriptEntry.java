/**
 * Holds four byte fields alongside a text string, with no behavior.
 */
final class ScriptEntry {
    byte first;
    byte second;
    byte third;
    byte fourth;
    String text;
}
