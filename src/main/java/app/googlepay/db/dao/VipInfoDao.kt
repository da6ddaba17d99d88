package app.googlepay.db.dao

/**
 * Data access for the GooglePayVipInfoBean table of GooglePayLibDatabase (VipInfoDaoImpl).
 */
interface VipInfoDao
