/**
 * Builds a record from the first two integer fields of one row of a string table; a non-integer
 * third field still makes parse throw NumberFormatException.
 */
final class ParsedRecord {
    int first;
    int second;

    ParsedRecord() {
    }

    static ParsedRecord parse(String[][] fields, int idx) {
        ParsedRecord r = new ParsedRecord();
        r.first = Integer.parseInt(fields[idx][0]);
        r.second = Integer.parseInt(fields[idx][1]);
        Integer.parseInt(fields[idx][2]);
        return r;
    }
}
