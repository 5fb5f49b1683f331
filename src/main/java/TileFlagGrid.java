/**
 * A fixed 2x4x8 byte array of tile flags, allocated with each instance.
 */
final class TileFlagGrid
{
	byte[][][] tileFlags = new byte[2][4][8];
}
