package com.sysalor.editor.view.editor.util

import android.graphics.Matrix

class MatrixUtil {
    companion object {
        /**
         * 矩阵到数组转换
         *
         * @param matrix matrix
         * @return values array[9]
         */
        @JvmStatic
        fun matrixToArray(matrix: Matrix): FloatArray {
            // An Android matrix holds nine values in row-major order, indexed by the
            // Matrix.MSCALE_X to MPERSP_2 constants.
            val values = FloatArray(9)
            matrix.getValues(values)
            return values
        }

        /**
         * 数组到矩阵转换
         * @param values matrix values
         * @return Matrix
         */
        fun arrayToMatrix(values: FloatArray): Matrix {
            val matrix =
                Matrix()
            // setValues reads the first nine entries, so a shorter array throws.
            matrix.setValues(values)
            return matrix
        }
    }
}
