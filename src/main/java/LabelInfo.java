/**
 * Plain record of a label string, its bounding edges and a count.
 */
final class LabelInfo {

	String label;
	int left;
	int top;
	int right;
	int bottom;
	int count;

}
