/**
 * Holds an int array and gives an int's absolute value by two's complement.
 */
public class IntBuffer {

    int[] values;

    public IntBuffer() {
    }

    static int abs(int value) {
        if (value < 0) {
            return ~value + 1;
        } else {
            return value;
        }
    }

    IntBuffer(DataReader reader) {
    }
}
