/**
 * Name, two corner coordinate pairs and an index grouped as one plain record.
 */
final class ResourceInfo {

	String name;
	int x1, y1, x2, y2;
	int index;
}
