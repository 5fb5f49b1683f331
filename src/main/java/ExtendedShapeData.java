/**
 * Plain field holder for one shape record, like ShapeData plus lBaseXY.
 */
final class ExtendedShapeData
{
	short wShapeCode;

	byte bMirrorType;

	byte bSpeedControl;

	int dwMemoryOffset;

	int wMemSize;

	short wMapWidth;

	short wPrimaryArray[] = new short[6];

	short wSecondaryArray[] = new short[6];

	int lBaseXY;
}
