/**
 * Plain record of four byte tags, two short sizes and two long stamps.
 */
final class Layout {
	byte tagA;
	byte tagB;

	byte tagC;
	byte tagD;

	short sizeE;
	short sizeF;

	long stampG;
	long stampH;
}
