package com.talletra.sdk.common.middle

/**
 * The region whose union channel server the SDK uses (see UtilEx.environment).
 */
enum class EnvironmentEnum {
    HONG_KONG,
    SHANG_HAI
}
