/*
 * Describes one change to material data as a status code plus the category it concerns. It is
 * built through the companion factories and compared by value, so two equal changes match.
 */
package com.sysalor.material.util

data class MaterialChangeStatus(
    var type: Int,
    var categoryId: Int
) {

    companion object {
        const val STATUS_DELETE = 1//删除
        const val STATUS_INSERT = 2//新增
        const val STATUS_UPDATE = 3//更新
        const val STATUS_NORMAL = 4//恢复默认

        fun DeleteStatus(categoryId: Int): MaterialChangeStatus {
            return MaterialChangeStatus(STATUS_DELETE, categoryId)
        }

        fun InsertStatus(categoryId: Int): MaterialChangeStatus {
            return MaterialChangeStatus(STATUS_INSERT, categoryId)
        }

        fun UpdateStatus(categoryId: Int): MaterialChangeStatus {
            return MaterialChangeStatus(STATUS_UPDATE, categoryId)
        }

        /**
         * The restore-default status always uses category 0.
         */
        fun NormalStatus(): MaterialChangeStatus {
            return MaterialChangeStatus(STATUS_NORMAL, 0)
        }
    }

    /**
     * Maps the four status codes to the labels used by toString. Any other code gives an empty
     * label.
     */
    private fun getTypeName(): String {
        var name = ""
        when (type) {
            1 -> name = "删除"
            2 -> name = "新增"
            3 -> name = "更新"
            4 -> name = "恢复默认"
        }
        return name
    }

    /**
     * Only delete and update changes count here. Insert and restore-default return false.
     */
    fun isNotifyDataType(): Boolean {
        return type == STATUS_DELETE || type == STATUS_UPDATE
    }

    override fun toString(): String {
        return StringBuilder("状态类型:").append(getTypeName())
            .append(", ")
            .append("素材类型:")
            .append(categoryId)
            .toString()
    }

    /**
     * Equality and hash use only type and categoryId. For example, type 3 with category 5 hashes
     * to 31*3+5 = 98.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MaterialChangeStatus) return false

        if (type != other.type) return false
        if (categoryId != other.categoryId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + categoryId
        return result
    }
}
