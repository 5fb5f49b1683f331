/**
 * parse reads sixteen signed bytes from pos: the first twelve fill the 3x4 matrix row by row, and
 * the last four fill vector.
 */
final class MatrixData
{

  byte matrix[][] = new byte[3][4];
  byte vector[] = new byte[4];

  // 解析字节数组中的矩阵数据
  static MatrixData parse(byte arr[], int pos)
  {
    MatrixData data = new MatrixData();
    for (int i = 0; i < 3; i++)
    {
      for (int j = 0; j < 4; j++)
        data.matrix[i][j] = arr[pos++];

    }

    for (int i = 0; i < 4; i++)
      data.vector[i] = arr[pos++];

    return data;
  }

}
