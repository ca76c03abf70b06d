package ccp.paquet;

/**
 * Generated resource identifiers for strings, styles, styleables and xml resources.
 */
public final class R {

    public static final class string {
	        

public static final int TUTORIALES_Como_hacer_una_transferencia=         2131231281;
public static final int TUTORIALES_Como_insertar_gasto=                 2131231263;
public static final int TUTORIALES_Como_insertar_un_presupuesto=        2131231282;
public static final int TUTORIALES_Como_insertar_una_deuda=             2131231279;
public static final int TUTORIALES_Como_instalar_moneyme_en_windows=    2131231285;
public static final int TUTORIALES_Como_realizar_la_sincronizacion=     2131231283;
public static final int TUTORIALES_Como_sincronizar_con_windows=        2131231284;
public static final int TUTORIALES_Select_to_view_the_tutorial=         2131231264;
public static final int TUTORIALES_no_video=                            2131231265;
public static final int TUTORIALES_video_idioma=                        2131231262;
    
public static final int Theme_change_theme_wallpaper=                            2131231371;    
    
        
public static final int VIDEO_PROMOCIONAL=2131230763;
public static final int WEB_MONEYME=2131230762;
public static final int WINDOWS=2131230764;


public static final int Widget_anadir_ingr_gasto_conf_aviso_solo_sin_password = 2131231080;
public static final int Widget_anadir_ingr_gasto_conf_color_azul = 2131231072;
public static final int Widget_anadir_ingr_gasto_conf_color_blanco = 2131231077;
public static final int Widget_anadir_ingr_gasto_conf_color_gris = 2131231078;
public static final int Widget_anadir_ingr_gasto_conf_color_lila = 2131231075;
public static final int Widget_anadir_ingr_gasto_conf_color_negro = 2131231076;
public static final int Widget_anadir_ingr_gasto_conf_color_rojo = 2131231073;
public static final int Widget_anadir_ingr_gasto_conf_color_verde = 2131231074;
public static final int Widget_anadir_ingr_gasto_conf_fondo_color = 2131231070;
public static final int Widget_anadir_ingr_gasto_conf_necesario_una_cuenta = 2131231079;
public static final int Widget_anadir_ingr_gasto_conf_texto_color = 2131231071;
public static final int Widget_anadir_ingr_gasto_conf_titulo = 2131231081;
public static final int Widget_anadir_ingr_gasto_nombre = 2131231069;
public static final int Widget_anadir_ingr_gasto_nombre_widget = 2131231099;
public static final int Widget_anadir_ingr_gasto_nombre_widget_1x1 = 2131231189;
public static final int Widget_anadir_ingr_gasto_nombre_widget_2x1 = 2131231188;
public static final int Widget_deudas_existentes_nombre = 2131231098;
public static final int Widget_deudas_existentes_nombre_nuevo = 2131231380;
public static final int Widget_deudas_existentes_nombre_simplificado = 2131231097;
public static final int Widget_lista_compras = 2131231377;
public static final int Widget_pagat_anadir_ingr_gasto_nombre_widget = 2131231306;
public static final int Widget_pagat_anadir_ingr_gasto_nombre_widget_1x1 = 2131231308;
public static final int Widget_pagat_anadir_ingr_gasto_nombre_widget_2x1 = 2131231307;
public static final int Widget_pagat_deudas_existentes_nombre = 2131231305;
public static final int Widget_pagat_deudas_existentes_nombre_nuevo = 2131231381;
public static final int Widget_pagat_lista_compras = 2131231378;
public static final int Widget_pagat_presupuestos_nombre = 2131231309;
public static final int Widget_presupuestos_ningun_creado = 2131231300;
public static final int Widget_presupuestos_nombre = 2131231299;

public static final int accept = 2131230722;
public static final int app_name = 2131230759;
public static final int common_android_wear_notification_needs_update_text = 2131230729;
public static final int common_android_wear_update_text = 2131230742;
public static final int common_android_wear_update_title = 2131230740;
public static final int common_google_play_services_enable_button = 2131230738;
public static final int common_google_play_services_enable_text = 2131230737;
public static final int common_google_play_services_enable_title = 2131230736;
public static final int common_google_play_services_error_notification_requested_by_msg = 2131230731;
public static final int common_google_play_services_install_button = 2131230735;
public static final int common_google_play_services_install_text_phone = 2131230733;
public static final int common_google_play_services_install_text_tablet = 2131230734;
public static final int common_google_play_services_install_title = 2131230732;
public static final int common_google_play_services_invalid_account_text = 2131230746;
public static final int common_google_play_services_invalid_account_title = 2131230745;
public static final int common_google_play_services_needs_enabling_title = 2131230730;
public static final int common_google_play_services_network_error_text = 2131230744;
public static final int common_google_play_services_network_error_title = 2131230743;
public static final int common_google_play_services_notification_needs_installation_title = 2131230727;
public static final int common_google_play_services_notification_needs_update_title = 2131230728;
public static final int common_google_play_services_notification_ticker = 2131230726;
public static final int common_google_play_services_unknown_issue = 2131230747;
public static final int common_google_play_services_unsupported_text = 2131230749;
public static final int common_google_play_services_unsupported_title = 2131230748;
public static final int common_google_play_services_update_button = 2131230750;
public static final int common_google_play_services_update_text = 2131230741;
public static final int common_google_play_services_update_title = 2131230739;
public static final int common_open_on_phone = 2131230753;
public static final int common_signin_button_text = 2131230751;
public static final int common_signin_button_text_long = 2131230752;
public static final int create_calendar_message = 2131230725;
public static final int create_calendar_title = 2131230724;
public static final int decline = 2131230723;
public static final int ga_api_key = 2131230757;
public static final int store_picture_message = 2131230721;
public static final int store_picture_title = 2131230720;
public static final int trial_message = 2131230755;
public static final int trial_message_caption = 2131230756;
public static final int wallet_buy_button_place_holder = 2131230754;
 
    }


    public static final class style {
        
public static final int AlertDialog_theme_blanco=               2131165240;
public static final int Alerta_rojo=                            2131165231;
public static final int AppBaseTheme=                           2131165191;
public static final int AppTheme=                               2131165192;
public static final int AxisStyle=                              2131165193;
public static final int AxisStyle_LineAxisStyle=                2131165194;
public static final int AxisStyle_LineAxisStyle_CartesianAxisStyle=2131165195;
public static final int AxisStyle_LineAxisStyle_CartesianAxisStyle_CategoricalAxisStyle=2131165196;
public static final int AxisStyle_LineAxisStyle_CartesianAxisStyle_CategoricalAxisStyle_DateTimeCategoricalAxisStyle=2131165197;
public static final int AxisStyle_LineAxisStyle_CartesianAxisStyle_CategoricalAxisStyle_TestDateTimeCategoricalAxisStyle=2131165198;
public static final int AxisStyle_LineAxisStyle_CartesianAxisStyle_DateTimeContinuousAxisStyle=2131165199;
public static final int BLACK_CCP_GRAN=                         2131165221;
public static final int ChartAnnotationStyle=                   2131165200;
public static final int ChartAnnotationStyle_CartesianCustomAnnotationStyle=2131165201;
public static final int ChartAnnotationStyle_CartesianStrokedAnnotationStyle=2131165202;
public static final int ChartAnnotationStyle_CartesianStrokedAnnotationStyle_CartesianPlotBandAnnotationStyle=2131165203;
public static final int ChartSeriesStyle=                       2131165204;
public static final int ChartSeriesStyle_CategoricalSeriesStyle=2131165205;
public static final int ChartSeriesStyle_CategoricalSeriesStyle_BarSeriesStyle=2131165206;
public static final int ChartSeriesStyle_CategoricalSeriesStyle_CategoricalStrokedSeriesStyle=2131165207;
public static final int ChartSeriesStyle_CategoricalSeriesStyle_CategoricalStrokedSeriesStyle_AreaSeriesStyle=2131165208;
public static final int ChartSeriesStyle_CategoricalSeriesStyle_RangeBarSeriesStyle=2131165209;
public static final int ChartSeriesStyle_CategoricalSeriesStyle_TestBarSeriesStyle=2131165210;
public static final int Encabezado_blanco=                      2131165230;
public static final int Encabezado_negro=                       2131165229;
public static final int Estadisticas_scroll=                    2131165239;
public static final int Estadisticas_scroll_titulo=             2131165238;
public static final int HOLO_BLAU_CCP_GRAN=                     2131165219;
public static final int HOLO_CCP_GRAN=                          2131165217;
public static final int HOLO_GROC_CCP_GRAN=                     2131165220;
public static final int HOLO_LIGHT_CCP_GRAN=                    2131165222;
public static final int HOLO_LILA_CCP_GRAN=                     2131165218;
public static final int LIGHT_CCP_GRAN=                         2131165223;
public static final int Letra_gris_claro=                       2131165232;
public static final int Letra_rojo_fuerte=                      2131165233;
public static final int Letra_titulo_1=                         2131165234;
public static final int MenuEstilo_1=                           2131165227;
public static final int MenuEstilo_2=                           2131165228;
public static final int MyActionBar=                            2131165224;
public static final int RadChartBaseStyle=                      2131165211;
public static final int RadScrollViewStyle=                     2131165189;
public static final int RadScrollViewTheme=                     2131165190;
public static final int RadioButton_seleccionar_iconos=         2131165237;
public static final int TITULO_PRINCIPAL=                       2131165236;
public static final int TITULO_PRINCIPAL_sin_border=            2131165235;
public static final int Theme_ChartTheme=                       2131165212;
public static final int Theme_IAPTheme=                         2131165184;
public static final int WALL_1_HOLO_LIGHT_CCP_GRAN=             2131165213;
public static final int WALL_2_HOLO_LIGHT_CCP_GRAN=             2131165214;
public static final int WALL_3_HOLO_LIGHT_CCP_GRAN=             2131165215;
public static final int WALL_4_HOLO_LIGHT_CCP_GRAN=             2131165216;
public static final int WalletFragmentDefaultButtonTextAppearance=2131165187;
public static final int WalletFragmentDefaultDetailsHeaderTextAppearance=2131165186;
public static final int WalletFragmentDefaultDetailsTextAppearance=2131165185;
public static final int WalletFragmentDefaultStyle=             2131165188;
public static final int button_style_1=                         2131165226;
public static final int myTheme_ActionBar_Text=                 2131165225;
     
    }


    public static final class styleable {
        
public static final int AdsAttrs_adSize=0;
public static final int AdsAttrs_adSizes=1;
public static final int AdsAttrs_adUnitId=2;
public static final int[] AdsAttrs = { 2130771968, 2130771969, 2130771970 };

public static final int AreaSeries_fillColor=0;
public static final int[] AreaSeries = { 2130772025 };

public static final int Axis_axisLabelFitMode=12;
public static final int Axis_axisLastLabelVisibility=9;
public static final int Axis_axisTitle=13;
public static final int Axis_labelColor=0;
public static final int Axis_labelFont=1;
public static final int Axis_labelFontStyle=2;
public static final int Axis_labelFormat=3;
public static final int Axis_labelInterval=15;
public static final int Axis_labelMargin=4;
public static final int Axis_labelOffset=11;
public static final int Axis_labelRotationAngle=8;
public static final int Axis_labelSize=5;
public static final int Axis_lineThickness=6;
public static final int Axis_majorTickOffset=10;
public static final int Axis_showLabels=7;
public static final int Axis_tickThickness=14;
public static final int[] Axis = { 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032, 2130772033, 2130772036, 2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046 };

public static final int BarSeries_areBarsRounded=0;
public static final int BarSeries_fillColor=1;
public static final int BarSeries_roundBarsRadius=2;
public static final int BarSeries_strokeColor=3;
public static final int BarSeries_strokeWidth=4;
public static final int[] BarSeries = { 2130772023, 2130772025, 2130772035, 2130772037, 2130772038 };

public static final int CalendarCellState_state_calendar_cell_today=0;
public static final int[] CalendarCellState = { 2130772005 };

public static final int CalendarTheme_calendarStyle=0;
public static final int[] CalendarTheme = { 2130772006 };

public static final int CartesianAxis_horizontalLocation=0;
public static final int CartesianAxis_verticalLocation=1;
public static final int[] CartesianAxis = { 2130772047, 2130772048 };

public static final int CartesianCustomAnnotation_content=2;
public static final int CartesianCustomAnnotation_horizontalAlignment=3;
public static final int CartesianCustomAnnotation_horizontalOffset=0;
public static final int CartesianCustomAnnotation_verticalAlignment=4;
public static final int CartesianCustomAnnotation_verticalOffset=1;
public static final int[] CartesianCustomAnnotation = { 2130772049, 2130772050, 2130772051, 2130772052, 2130772053 };

public static final int CartesianPlotBandAnnotation_fillColor=0;
public static final int[] CartesianPlotBandAnnotation = { 2130772025 };

public static final int CartesianStrokedAnnotation_label=2;
public static final int CartesianStrokedAnnotation_strokeColor=0;
public static final int CartesianStrokedAnnotation_strokeWidth=1;
public static final int[] CartesianStrokedAnnotation = { 2130772037, 2130772038, 2130772054 };

public static final int CategoricalAxis_gapLength=0;
public static final int CategoricalAxis_majorTickInterval=2;
public static final int CategoricalAxis_plotMode=1;
public static final int[] CategoricalAxis = { 2130772026, 2130772034, 2130772055 };

public static final int CategoricalSeries_combineMode=0;
public static final int[] CategoricalSeries = { 2130772056 };

public static final int CategoricalStrokedSeries_strokeColor=0;
public static final int CategoricalStrokedSeries_strokeWidth=1;
public static final int[] CategoricalStrokedSeries = { 2130772037, 2130772038 };

public static final int ChartAnnotation_clipToPlotArea=0;
public static final int[] ChartAnnotation = { 2130772024 };

public static final int ChartSeries_clipToPlotArea=0;
public static final int ChartSeries_labelColor=1;
public static final int ChartSeries_labelFont=2;
public static final int ChartSeries_labelFontStyle=3;
public static final int ChartSeries_labelFormat=4;
public static final int ChartSeries_labelSize=5;
public static final int ChartSeries_showLabels=6;
public static final int[] ChartSeries = { 2130772024, 2130772027, 2130772028, 2130772029, 2130772030, 2130772032, 2130772036 };

public static final int ChartTheme_AreaSeriesStyle=12;
public static final int ChartTheme_AxisStyle=0;
public static final int ChartTheme_BarSeriesStyle=8;
public static final int ChartTheme_CartesianAxisStyle=1;
public static final int ChartTheme_CartesianCustomAnnotationStyle=16;
public static final int ChartTheme_CartesianPlotBandAnnotationStyle=15;
public static final int ChartTheme_CartesianStrokedAnnotationStyle=14;
public static final int ChartTheme_CategoricalAxisStyle=2;
public static final int ChartTheme_CategoricalSeriesStyle=10;
public static final int ChartTheme_CategoricalStrokedSeriesStyle=11;
public static final int ChartTheme_ChartAnnotationStyle=13;
public static final int ChartTheme_ChartSeriesStyle=6;
public static final int ChartTheme_DateTimeCategoricalAxisStyle=3;
public static final int ChartTheme_DateTimeContinuousAxisStyle=4;
public static final int ChartTheme_LineAxisStyle=7;
public static final int ChartTheme_RadChartBaseStyle=5;
public static final int ChartTheme_RangeBarSeriesStyle=9;
public static final int ChartTheme_TestBarSeriesStyle=17;
public static final int[] ChartTheme = { 2130772057, 2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065, 2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074 };

public static final int DateTimeCategoricalAxis_dateFormat=0;
public static final int DateTimeCategoricalAxis_dateTimeComponent=1;
public static final int[] DateTimeCategoricalAxis = { 2130772075, 2130772076 };

public static final int DateTimeContinuousAxis_gapLength=0;
public static final int DateTimeContinuousAxis_majorStep=3;
public static final int DateTimeContinuousAxis_majorStepUnit=4;
public static final int DateTimeContinuousAxis_maximumTicks=2;
public static final int DateTimeContinuousAxis_plotMode=1;
public static final int[] DateTimeContinuousAxis = { 2130772026, 2130772034, 2130772077, 2130772078, 2130772079 };

public static final int LineAxis_lineColor=0;
public static final int[] LineAxis = { 2130772080 };

public static final int LoadingImageView_circleCrop=2;
public static final int LoadingImageView_imageAspectRatio=1;
public static final int LoadingImageView_imageAspectRatioAdjust=0;
public static final int[] LoadingImageView = { 2130771971, 2130771972, 2130771973 };

public static final int MapAttrs_cameraBearing=1;
public static final int MapAttrs_cameraTargetLat=2;
public static final int MapAttrs_cameraTargetLng=3;
public static final int MapAttrs_cameraTilt=4;
public static final int MapAttrs_cameraZoom=5;
public static final int MapAttrs_liteMode=6;
public static final int MapAttrs_mapType=0;
public static final int MapAttrs_uiCompass=7;
public static final int MapAttrs_uiMapToolbar=15;
public static final int MapAttrs_uiRotateGestures=8;
public static final int MapAttrs_uiScrollGestures=9;
public static final int MapAttrs_uiTiltGestures=10;
public static final int MapAttrs_uiZoomControls=11;
public static final int MapAttrs_uiZoomGestures=12;
public static final int MapAttrs_useViewLifecycle=13;
public static final int MapAttrs_zOrderOnTop=14;
public static final int[] MapAttrs = { 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989 };

public static final int PointerLayout_pointerFill=2;
public static final int PointerLayout_pointerMargin=1;
public static final int PointerLayout_pointerSize=0;
public static final int[] PointerLayout = { 2130772016, 2130772017, 2130772018 };

public static final int RadCalendarView_calendarBackground=0;
public static final int RadCalendarView_displayMode=6;
public static final int RadCalendarView_isYearModeCompact=8;
public static final int RadCalendarView_selectionMode=5;
public static final int RadCalendarView_showCellDecorations=4;
public static final int RadCalendarView_showDayNames=2;
public static final int RadCalendarView_showGridLines=3;
public static final int RadCalendarView_showTitle=1;
public static final int RadCalendarView_weekNumberDisplayMode=7;
public static final int[] RadCalendarView = { 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015 };

public static final int RadChartViewBase_clipToBounds=3;
public static final int RadChartViewBase_emptyContent=4;
public static final int RadChartViewBase_maxZoom=2;
public static final int RadChartViewBase_palette=5;
public static final int RadChartViewBase_pan=0;
public static final int RadChartViewBase_zoom=1;
public static final int[] RadChartViewBase = { 2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086 };

public static final int RadScrollViewTheme_radScrollViewStyle=0;
public static final int[] RadScrollViewTheme = { 2130772021 };

public static final int RadScrollView_fillViewport=0;
public static final int RadScrollView_scrollMode=1;
public static final int[] RadScrollView = { 2130772019, 2130772020 };

public static final int RangeBarSeries_areBarsRounded=0;
public static final int RangeBarSeries_fillColor=1;
public static final int RangeBarSeries_roundBarsRadius=2;
public static final int RangeBarSeries_strokeColor=3;
public static final int RangeBarSeries_strokeWidth=4;
public static final int[] RangeBarSeries = { 2130772023, 2130772025, 2130772035, 2130772037, 2130772038 };

public static final int WalletFragmentOptions_appTheme=0;
public static final int WalletFragmentOptions_environment=1;
public static final int WalletFragmentOptions_fragmentMode=3;
public static final int WalletFragmentOptions_fragmentStyle=2;
public static final int[] WalletFragmentOptions = { 2130771990, 2130771991, 2130771992, 2130771993 };

public static final int WalletFragmentStyle_buyButtonAppearance=3;
public static final int WalletFragmentStyle_buyButtonHeight=0;
public static final int WalletFragmentStyle_buyButtonText=2;
public static final int WalletFragmentStyle_buyButtonWidth=1;
public static final int WalletFragmentStyle_maskedWalletDetailsBackground=6;
public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground=8;
public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance=7;
public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance=5;
public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType=10;
public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor=9;
public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance=4;
public static final int[] WalletFragmentStyle = { 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004 };
        
  
    }

    
    public static final class xml {
         
public static final int chart_palettes_dark_selected=           2131034112;
public static final int chart_palettes_default_dark=            2131034113;
public static final int chart_palettes_default_light=           2131034114;
public static final int chart_palettes_light_selected=          2131034115;
public static final int widget_anadir_ingr_gast_provider=       2131034116;
public static final int widget_anadir_ingr_gast_provider_1x1=   2131034117;
public static final int widget_deudas_existentes_provider=      2131034118;
public static final int widget_lista_compras_provider=          2131034119;
public static final int widget_presupuestos_provider=           2131034120;
 
    }

    
    
       
}
