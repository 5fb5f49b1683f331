/**
 * Plain field holder for one shape record; both short arrays have six entries.
 */
final class ShapeData
{
	short wShapeCode;

	byte bMirrorType;

	byte bSpeedControl;

	int dwMemoryOffset;

	int wMemSize;

	short wMapWidth;

	short wPrimaryArray[] = new short[6];

	short wSecondaryArray[] = new short[6];
}
