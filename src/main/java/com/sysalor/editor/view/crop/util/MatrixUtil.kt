package com.sysalor.editor.view.crop.util

import android.graphics.Matrix

class MatrixUtil {
    companion object {
        /**
         * An internal array that can be used to increase performance when multiple matrix
         * operations are required.
         */
        private val matrixValues = FloatArray(9)

        /**
         * Get a selected matrix value.
         */
        private fun getMatrixValue(matrix: Matrix, valueIndex: Int): Float {
            // Overwrites the shared array on every call, so read the value before any other call.
            matrix.getValues(matrixValues)
            return matrixValues[valueIndex]
        }

        /**
         * Determine the rotation of the Matrix in degrees.
         *
         * @param matrix Matrix to interrogate.
         * @return Degrees of rotation.
         */
        @JvmStatic
        fun getMatrixAngle(matrix: Matrix): Float {
            // For a rotation by t, MSKEW_X is -sin t and MSCALE_X is cos t; at 90 degrees
            // atan2(-1, 0) gives -90, negated to 90.
            return (-Math
                .atan2(
                    getMatrixValue(matrix, Matrix.MSKEW_X).toDouble(),
                    getMatrixValue(matrix, Matrix.MSCALE_X).toDouble()
                ) * (180 / Math.PI)).toFloat()
        }
    }
}
