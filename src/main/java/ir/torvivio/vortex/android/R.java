package ir.torvivio.vortex.android;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int purple_700 = 2131034192;
        public static int black = 2131034145;
        public static int teal_200 = 2131034206;
        public static int teal_700 = 2131034207;
        public static int sms = 2131034199;
        public static int internet = 2131034167;
        public static int ic_launcher_background = 2131034166;
        public static int purple_200 = 2131034190;
        public static int white = 2131034212;
        public static int purple_500 = 2131034191;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {
        }

        public static int mqtt_alarm_5 = 2131624090;
        public static int mqtt_alarm_12 = 2131624075;
        public static int command_active = 2131623976;
        public static int command_status = 2131624004;
        public static int mqtt_error_10 = 2131624096;
        public static int sms_alarm_PWR_0 = 2131624148;
        public static int mqtt_error_12 = 2131624098;
        public static int mqtt_topic_version = 2131624139;
        public static int mqtt_topic_temperature_max_min = 2131624128;
        public static int command_serial = 2131624000;
        public static int command_air_pump_30_seconds = 2131623979;
        public static int command_sim_change = 2131624002;
        public static int command_check_changed_messages = 2131623985;
        public static int command_publish_user = 2131623994;
        public static int mqtt_error_14 = 2131624100;
        public static int sms_alarm_rem1_add = 2131624162;
        public static int sms_alarm_PWR_1 = 2131624149;
        public static int command_change = 2131623982;
        public static int mqtt_alarm_13 = 2131624076;
        public static int command_credit = 2131623986;
        public static int mqtt_alarm_18 = 2131624081;
        public static int command_remove_user = 2131623998;
        public static int mqtt_topic_busy_topic_code = 2131624112;
        public static int mqtt_alarm_3 = 2131624088;
        public static int mqtt_alarm_8 = 2131624093;
        public static int command_hamrah = 2131623989;
        public static int mqtt_topic_changed_messages_indexes = 2131624113;
        public static int command_air_spray = 2131623980;
        public static int mqtt_topic_credit = 2131624114;
        public static int command_Temperature = 2131623974;
        public static int command_maintenance = 2131623992;
        public static int command_battery = 2131623981;
        public static int sms_alarm_fPipe_0 = 2131624156;
        public static int mqtt_topic_mqtt_username_password = 2131624122;
        public static int mqtt_topic_user_2_phone = 2131624132;
        public static int mqtt_alarm_14 = 2131624077;
        public static int mqtt_topic_mode = 2131624121;
        public static int mqtt_alarm_1 = 2131624072;
        public static int sms_response_wrong = 2131624168;
        public static int sms_alarm_K_1 = 2131624147;
        public static int command_theft = 2131624006;
        public static int mqtt_error_6 = 2131624106;
        public static int mqtt_alarm_2 = 2131624083;
        public static int sms_alarm_fRelay_0 = 2131624157;
        public static int mqtt_topic_guarantee_serial = 2131624120;
        public static int mqtt_topic_user_5_phone = 2131624138;
        public static int mqtt_error_1 = 2131624095;
        public static int mqtt_topic_user_4_phone = 2131624136;
        public static int mqtt_topic_user_1_phone = 2131624130;
        public static int mqtt_alarm_20 = 2131624084;
        public static int command_user_new_password = 2131624007;
        public static int mqtt_alarm_21 = 2131624085;
        public static int command_users = 2131624009;
        public static int mqtt_error_8 = 2131624108;
        public static int mqtt_alarm_15 = 2131624078;
        public static int sms_alarm_admin = 2131624150;
        public static int command_remote = 2131623997;
        public static int mqtt_alarm_4 = 2131624089;
        public static int command_server = 2131624001;
        public static int mqtt_error_15 = 2131624101;
        public static int command_factory = 2131623987;
        public static int command_fluid_spray = 2131623988;
        public static int command_add_user = 2131623977;
        public static int mqtt_alarm_23 = 2131624087;
        public static int command_test = 2131624005;
        public static int sms_alarm_rem2_add = 2131624164;
        public static int mqtt_topic_remote1_status = 2131624123;
        public static int sms_alarm_pump_0 = 2131624161;
        public static int mqtt_topic_user_1_password = 2131624129;
        public static int sms_alarm_signal_0 = 2131624167;
        public static int sms_alarm_cred = 2131624151;
        public static int command_reset = 2131623999;
        public static int mqtt_alarm_22 = 2131624086;
        public static int sms_alarm_dev_2 = 2131624153;
        public static int mqtt_error_3 = 2131624103;
        public static int mqtt_topic_user_3_phone = 2131624134;
        public static int mqtt_topic_server_ip_port = 2131624125;
        public static int command_activate_device = 2131623975;
        public static int mqtt_alarm_9 = 2131624094;
        public static int mqtt_topic_device_manager_phone = 2131624115;
        public static int mqtt_alarm_11 = 2131624074;
        public static int mqtt_error_13 = 2131624099;
        public static int mqtt_alarm_6 = 2131624091;
        public static int sms_alarm_K_0 = 2131624146;
        public static int sms_alarm_robber = 2131624166;
        public static int command_change_messages = 2131623983;
        public static int sms_alarm_fluidL_0 = 2131624160;
        public static int mqtt_topic_fluid_air_spray_duration = 2131624119;
        public static int mqtt_alarm_16 = 2131624079;
        public static int mqtt_error_2 = 2131624102;
        public static int command_irancell = 2131623991;
        public static int app_name = 2131623964;
        public static int mqtt_error_4 = 2131624104;
        public static int sms_alarm_door_1 = 2131624155;
        public static int command_change_version = 2131623984;
        public static int mqtt_error_5 = 2131624105;
        public static int sms_alarm_cred_0 = 2131624152;
        public static int mqtt_topic_battery = 2131624111;
        public static int sms_alarm_fin_cred = 2131624159;
        public static int command_publish_manager = 2131623993;
        public static int mqtt_alarm_7 = 2131624092;
        public static int command_siren = 2131624003;
        public static int mqtt_error_7 = 2131624107;
        public static int sms_alarm_door_0 = 2131624154;
        public static int mqtt_topic_device_sim_number = 2131624116;
        public static int mqtt_topic_user_2_password = 2131624131;
        public static int sms_alarm_rem1_b = 2131624163;
        public static int sms_alarm_fin_b = 2131624158;
        public static int command_relay1 = 2131623995;
        public static int mqtt_topic_user_4_password = 2131624135;
        public static int command_relay2 = 2131623996;
        public static int mqtt_alarm_10 = 2131624073;
        public static int mqtt_topic_user_5_password = 2131624137;
        public static int command_admin = 2131623978;
        public static int mqtt_alarm_17 = 2131624080;
        public static int command_inactive = 2131623990;
        public static int mqtt_topic_siren_active_status = 2131624126;
        public static int mqtt_error_9 = 2131624109;
        public static int sms_alarm_rem2_b = 2131624165;
        public static int command_user_password = 2131624008;
        public static int mqtt_topic_device_status = 2131624117;
        public static int mqtt_topic_remote2_status = 2131624124;
        public static int mqtt_alarm_19 = 2131624082;
        public static int mqtt_topic_siren_status = 2131624127;
        public static int mqtt_topic_user_3_password = 2131624133;
        public static int mqtt_error_11 = 2131624097;
        public static int mqtt_topic_alarms = 2131624110;
        public static int mqtt_topic_errors = 2131624118;
    }

    public static final class font {
        private font() {
        }

        public static int iran_sans = 2131230722;
        public static int sans = 2131230724;
        public static int font_awesome_6_pro_regular = 2131230721;
        public static int iransans_black = 2131230723;
        public static int awesome = 2131230720;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Vortex = 2131689744;
        public static int AppTheme = 2131689477;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int logo_no_background = 2131165283;
        public static int logo_color = 2131165281;
        public static int logo_name = 2131165282;
        public static int ic_launcher_foreground = 2131165279;
        public static int logo = 2131165280;
        public static int ic_launcher_background = 2131165278;
    }
}
