// 数学工具类
public final class MathUtil
{
	/**
	 * Returns n when it is non-negative and its negation otherwise; for example, -5 gives 5.
	 */
	static int abs(int n)
	{
		return n < 0 ? -n : n;
	}
}
