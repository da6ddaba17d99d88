package app.source

/**
 * Data access for the AppDataInfoBean table (one AppUsageBean row per day). AppDataInfoDaoImpl
 * holds the insert; AppDataInfoRepository runs the reads on its database itself.
 */
interface AppDataInfoDao
