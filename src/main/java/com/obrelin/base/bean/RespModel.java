/*
 * Holds the client's startup configuration as received from a server, as a serializable bean with
 * nested ActivationMethod, CommonConfig and WxConfig objects. Most members are plain accessors.
 * The one piece of logic is a clock offset: setServer_time records how far the local clock is from
 * the server's, and getRealtime uses that offset to estimate the server's current time. The offset
 * is computed only inside setServer_time, so server_time must be set through that setter before
 * getRealtime gives a server-based value.
 */
package com.obrelin.base.bean;

import java.io.Serializable;
import java.util.List;

public class RespModel implements Serializable {

    private ActivationMethod activationMethod;
    private String area;
    private CommonConfig common_config;
    private String pnvs_key;
    private WxConfig wx_config;
    private boolean mainland_ip;
    private String hmac_key;
    /**
     * Server timestamp in seconds, as passed to setServer_time. It is the same unit as
     * System.currentTimeMillis() / 1000, which the offset arithmetic relies on.
     */
    private long server_time;
    /**
     * Local seconds minus server seconds, measured when setServer_time ran. It is 0 until then, so
     * getRealtime falls back to the plain local clock. A positive value means the local clock is
     * ahead of the server's.
     */
    private long timeOffSet;

    public ActivationMethod getActivationMethod() {
        return activationMethod;
    }

    public String getArea() {
        return area;
    }

    public CommonConfig getCommon_config() {
        return common_config;
    }

    public String getHmac_key() {
        return hmac_key;
    }

    public String getPnvs_key() {
        return pnvs_key;
    }

    /**
     * Subtracts the stored offset from the current local seconds to estimate the server's clock
     * now. For example, if setServer_time(990) ran when the local clock read 1000, the offset is
     * 10, and a later local reading of 1050 returns 1040. Integer division truncates the
     * milliseconds, so the result can be off by up to a second.
     */
    public long getRealtime() {
        return System.currentTimeMillis() / 1000 - timeOffSet;
    }

    public long getServer_time() {
        return server_time;
    }

    public WxConfig getWx_config() {
        return wx_config;
    }

    public boolean isMainland_ip() {
        return mainland_ip;
    }

    public void setActivationMethod(ActivationMethod activationMethod) {
        this.activationMethod = activationMethod;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCommon_config(CommonConfig common_config) {
        this.common_config = common_config;
    }

    public void setHmac_key(String hmac_key) {
        this.hmac_key = hmac_key;
    }

    public void setMainland_ip(boolean mainland_ip) {
        this.mainland_ip = mainland_ip;
    }

    public void setPnvs_key(String pnvs_key) {
        this.pnvs_key = pnvs_key;
    }

    /**
     * Besides storing the value, this fixes timeOffSet against the local clock at the moment of
     * the call. Calling it again, for example with a newer server time, replaces the offset. If
     * server_time reaches the field without this setter, timeOffSet stays at its old value.
     */
    public void setServer_time(long server_time) {
        this.server_time = server_time;
        this.timeOffSet = System.currentTimeMillis() / 1000 - server_time;
    }

    public void setWx_config(WxConfig wx_config) {
        this.wx_config = wx_config;
    }

    /**
     * Lists every field on its own line, including hmac_key, pnvs_key and the derived timeOffSet.
     * The nested objects are appended through their own toString. ActivationMethod and WxConfig do
     * not override toString, so they appear in Object's default form.
     */
    @Override
    public String toString() {
        return "RespModel{" +
                "activationMethod=" + activationMethod +
                "\n, area='" + area +
                "\n, common_config=" + common_config +
                "\n, hmac_key='" + hmac_key +
                "\n, mainland_ip=" + mainland_ip +
                "\n, pnvs_key='" + pnvs_key +
                "\n, server_time=" + server_time +
                "\n, wx_config=" + wx_config +
                "\n, timeOffSet=" + timeOffSet +
                "\n}";
    }

    /**
     * Wraps a single integer code. It defaults to 0 when the response does not set it.
     */
    public static class ActivationMethod implements Serializable {

        private int activationMethodCode;

        public int getActivationMethodCode() {
            return activationMethodCode;
        }

        public void setActivationMethodCode(int activationMethodCode) {
            this.activationMethodCode = activationMethodCode;
        }
    }

    /**
     * A bag of integer switches plus verification_mode and channel_login_config. Each field has a
     * non-zero default wherever one is written, so a freshly built instance already has most
     * switches at 1 before any response data is applied. Callers reading these values get the
     * defaults for anything the response did not overwrite.
     */
    public static class CommonConfig implements Serializable {

        public int getTime_limit_guest() {
            return time_limit_guest;
        }

        public void setTime_limit_guest(int time_limit_guest) {
            this.time_limit_guest = time_limit_guest;
        }

        public int getTime_limit_minor() {
            return time_limit_minor;
        }

        public void setTime_limit_minor(int time_limit_minor) {
            this.time_limit_minor = time_limit_minor;
        }

        public int getNeed_bind_phone() {
            return need_bind_phone;
        }

        public void setNeed_bind_phone(int need_bind_phone) {
            this.need_bind_phone = need_bind_phone;
        }

        public int getIp_detection() {
            return ip_detection;
        }

        public void setIp_detection(int ip_detection) {
            this.ip_detection = ip_detection;
        }

        public int getGuest_upgrade_reset_guest() {
            return guest_upgrade_reset_guest;
        }

        public void setGuest_upgrade_reset_guest(int guest_upgrade_reset_guest) {
            this.guest_upgrade_reset_guest = guest_upgrade_reset_guest;
        }

        public int getGuest_upgrade_day() {
            return guest_upgrade_day;
        }

        public void setGuest_upgrade_day(int guest_upgrade_day) {
            this.guest_upgrade_day = guest_upgrade_day;
        }

        public int getGuest_register() {
            return guest_register;
        }

        public void setGuest_register(int guest_register) {
            this.guest_register = guest_register;
        }

        public int getGuest_pay() {
            return guest_pay;
        }

        public void setGuest_pay(int guest_pay) {
            this.guest_pay = guest_pay;
        }

        public int getGuest_login() {
            return guest_login;
        }

        public void setGuest_login(int guest_login) {
            this.guest_login = guest_login;
        }

        public int getForce_realname() {
            return force_realname;
        }

        public void setForce_realname(int force_realname) {
            this.force_realname = force_realname;
        }

        public int getConfig_register_type() {
            return config_register_type;
        }

        public void setConfig_register_type(int config_register_type) {
            this.config_register_type = config_register_type;
        }

        public int getConfig_enable_upgradeGuest_login() {
            return config_enable_upgradeGuest_login;
        }

        public void setConfig_enable_upgradeGuest_login(int config_enable_upgradeGuest_login) {
            this.config_enable_upgradeGuest_login = config_enable_upgradeGuest_login;
        }

        public int getConfig_enable_sms_login() {
            return config_enable_sms_login;
        }

        public void setConfig_enable_sms_login(int config_enable_sms_login) {
            this.config_enable_sms_login = config_enable_sms_login;
        }

        public int getConfig_enable_security_question() {
            return config_enable_security_question;
        }

        public void setConfig_enable_security_question(int config_enable_security_question) {
            this.config_enable_security_question = config_enable_security_question;
        }

        public int getConfig_enable_customer_service() {
            return config_enable_customer_service;
        }

        public void setConfig_enable_customer_service(int config_enable_customer_service) {
            this.config_enable_customer_service = config_enable_customer_service;
        }

        public int getApple_login() {
            return apple_login;
        }

        public void setApple_login(int apple_login) {
            this.apple_login = apple_login;
        }

        public int getApple_bind_phone() {
            return apple_bind_phone;
        }

        public void setApple_bind_phone(int apple_bind_phone) {
            this.apple_bind_phone = apple_bind_phone;
        }

        /**
         * Returns the field's default of 1 until setConfig_enable_account_cancellation is called.
         */
        public int getConfig_enable_account_cancellation() {
            return config_enable_account_cancellation;
        }

        public String getVerification_mode() {
            return verification_mode;
        }

        public void setVerification_mode(String verification_mode) {
            this.verification_mode = verification_mode;
        }

        public void setConfig_enable_account_cancellation(int config_enable_account_cancellation) {
            this.config_enable_account_cancellation = config_enable_account_cancellation;
        }

        public int getEnable_sms_auto_register() {
            return enable_sms_auto_register;
        }

        public void setEnable_sms_auto_register(int enable_sms_auto_register) {
            this.enable_sms_auto_register = enable_sms_auto_register;
        }

        public int getEnable_sms_reset_password() {
            return enable_sms_reset_password;
        }

        public void setEnable_sms_reset_password(int enable_sms_reset_password) {
            this.enable_sms_reset_password = enable_sms_reset_password;
        }

        public int getEnable_track_report() {
            return enable_track_report;
        }

        public void setEnable_track_report(int enable_track_report) {
            this.enable_track_report = enable_track_report;
        }

        public int getEnable_transfer_code() {
            return enable_transfer_code;
        }

        public void setEnable_transfer_code(int enable_transfer_code) {
            this.enable_transfer_code = enable_transfer_code;
        }

        /**
         * Returns 0b111 (7) by default, with the three lowest bits set. This is the only
         * CommonConfig field given a multi-bit default, so callers may test individual bits rather
         * than compare against 1.
         */
        public int getPay_method_show_type() {
            return pay_method_show_type;
        }

        public void setPay_method_show_type(int pay_method_show_type) {
            this.pay_method_show_type = pay_method_show_type;
        }

        public int getGuest_upgrade_type() {
            return guest_upgrade_type;
        }

        public void setGuest_upgrade_type(int guest_upgrade_type) {
            this.guest_upgrade_type = guest_upgrade_type;
        }

        public int getEnable_google_integrity_api() {
            return enable_google_integrity_api;
        }

        public void setEnable_google_integrity_api(int enable_google_integrity_api) {
            this.enable_google_integrity_api = enable_google_integrity_api;
        }

        /**
         * These initializers run whenever CommonConfig is constructed, before any setter. A field
         * that the response leaves unset therefore keeps the value shown here, not 0.
         */
        private int time_limit_guest = 1;
        private int time_limit_minor = 1;
        private int need_bind_phone = 1;
        /**
         * The fields without an initializer (ip_detection, guest_upgrade_day, apple_login and
         * apple_bind_phone) start at Java's default of 0.
         */
        private int ip_detection;
        private int guest_upgrade_reset_guest = 1;
        private int guest_upgrade_day;
        private int guest_register = 1;
        private int guest_pay = 1;
        private int guest_login = 1;
        private int force_realname = 1;
        private int config_register_type = 1;
        private int config_enable_upgradeGuest_login = 1;
        private int config_enable_sms_login = 1;
        private int config_enable_security_question = 1;
        private int config_enable_customer_service = 1;
        private int config_enable_account_cancellation = 1;

        private int apple_login;
        private int apple_bind_phone;
        private int enable_sms_auto_register = 1;
        private int enable_sms_reset_password = 1;
        private int enable_track_report = 1;
        private int enable_transfer_code = 1;
        private int guest_upgrade_type = 1;
        private int enable_google_integrity_api = 0;//是否启用google安全服务
        /**
         * Binary literal for 7, in which the three lowest bits are set.
         */
        private int pay_method_show_type = 0b111;
        /**
         * These two fields stay null unless their setters are called. Callers must null-check
         * them, and toString prints "null" for them.
         */
        private String verification_mode;
        private List<String> channel_login_config;
        /**
         * Prints every CommonConfig field, each after a newline, so a logged instance shows one
         * setting per line.
         */
        @Override
        public String toString() {
            return "CommonConfig{" +
                    "apple_bind_phone=" + apple_bind_phone +
                    "\n, apple_login=" + apple_login +
                    "\n, config_enable_account_cancellation=" + config_enable_account_cancellation +
                    "\n, config_enable_customer_service=" + config_enable_customer_service +
                    "\n, config_enable_security_question=" + config_enable_security_question +
                    "\n, config_enable_sms_login=" + config_enable_sms_login +
                    "\n, config_enable_upgradeGuest_login=" + config_enable_upgradeGuest_login +
                    "\n, config_register_type=" + config_register_type +
                    "\n, force_realname=" + force_realname +
                    "\n, guest_login=" + guest_login +
                    "\n, channel_login_config=" + channel_login_config +
                    "\n, guest_pay=" + guest_pay +
                    "\n, guest_register=" + guest_register +
                    "\n, guest_upgrade_day=" + guest_upgrade_day +
                    "\n, guest_upgrade_reset_guest=" + guest_upgrade_reset_guest +
                    "\n, ip_detection=" + ip_detection +
                    "\n, need_bind_phone=" + need_bind_phone +
                    "\n, time_limit_guest=" + time_limit_guest +
                    "\n, time_limit_minor=" + time_limit_minor +
                    "\n, verification_mode='" + verification_mode +
                    "\n, enable_sms_auto_register=" + enable_sms_auto_register +
                    "\n, enable_sms_reset_password=" + enable_sms_reset_password +
                    "\n, enable_track_report=" + enable_track_report +
                    "\n, enable_transfer_code=" + enable_transfer_code +
                    "\n, pay_method_show_type=" + pay_method_show_type +
                    "\n, guest_upgrade_type=" + guest_upgrade_type +
                    "\n, enable_google_integrity_api=" + enable_google_integrity_api +
                    "\n}";
        }

        /**
         * Returns the stored list reference itself, which is null when never set. Changes made
         * through it affect this object.
         */
        public List<String> getChannel_login_config() {
            return channel_login_config;
        }

        public void setChannel_login_config(List<String> channel_login_config) {
            this.channel_login_config = channel_login_config;
        }
    }

    /**
     * Holds a string id and an integer flag. Both default to null and 0 respectively when not set.
     */
    public static class WxConfig implements Serializable {

        private String wx_appid;
        private int wx_pay;

        public String getWx_appid() {
            return wx_appid;
        }

        public int getWx_pay() {
            return wx_pay;
        }

        public void setWx_appid(String wx_appid) {
            this.wx_appid = wx_appid;
        }

        public void setWx_pay(int wx_pay) {
            this.wx_pay = wx_pay;
        }
    }
}
