package ixsavio.base;

public final class R {
    public static final class string {
  
    public static final int color_ISR_Tar_Text=0x7f0801da;

    public static final int color_PPM_Segments=0x7f0801db;

    public static final int color_R_KBK=0x7f0801dc;

    public static final int color_Rez_Fon=0x7f0801dd;

    public static final int color_Rez_Text=0x7f0801de;

    public static final int color_label_D=0x7f0801df;

    public static final int color_label_Fon=0x7f0801e0;

    public static final int color_label_RPU=0x7f0801e1;

    public static final int color_label_T=0x7f0801e2;

    public static final int color_label_Text_1=0x7f0801e3;

    public static final int color_label_Text_2=0x7f0801e4;

    public static final int comm_All_Default=0x7f0801e5;

    public static final int comm_Control=0x7f0801e6;

    public static final int comm_Double_Tap=0x7f0801e7;

    public static final int comm_Long_Tap=0x7f0801e8;

    public static final int comm_Short_Tap=0x7f0801e9;

    public static final int concat_Track=0x7f0801ea;

    public static final int convert_GP=0x7f0801eb;

    public static final int corr_Glide_D_UM=0x7f0801ec;

    public static final int corr_write_UNG_to_BD=0x7f0801ed;

    public static final int create_Cache_Attention=0x7f0801ee;

    public static final int create_Route_AW=0x7f0801ef;

    public static final int create_Route_String=0x7f0801f0;

    public static final int create_Route_WP=0x7f0801f1;

    public static final int csv_Not_Off_Name_PPM=0x7f0801f2;

    public static final int dM_Calc_Model=0x7f0801f3;

    public static final int dM_No_File=0x7f0801f4;

    public static final int dPx_Label=0x7f0801f5;

    public static final int dPx_MK_Label=0x7f0801f6;

    public static final int dX_Labels_BP=0x7f0801f7;

    public static final int dX_Labels_ILS=0x7f0801f8;

    public static final int date_Podpis=0x7f0801f9;

    public static final int db_OurAP_Big_AP=0x7f0801fa;

    public static final int db_OurAP_Civ=0x7f0801fb;

    public static final int db_OurAP_Country=0x7f0801fc;

    public static final int db_OurAP_DB_Load=0x7f0801fd;

    public static final int db_OurAP_Grass=0x7f0801fe;

    public static final int db_OurAP_Hel=0x7f0801ff;

    public static final int db_OurAP_Little_AP=0x7f080200;

    public static final int db_OurAP_Midle_AP=0x7f080201;

    public static final int db_OurAP_Mil=0x7f080202;

    public static final int db_OurAP_RNT=0x7f080203;

    public static final int db_OurAP_SeaBase=0x7f080204;

    public static final int db_OurAP_Type=0x7f080205;

    public static final int db_Own_AP=0x7f080206;

    public static final int db_Own_Area=0x7f080207;

    public static final int db_Own_CTA=0x7f080208;

    public static final int db_Own_CTR=0x7f080209;

    public static final int db_Own_Danger=0x7f08020a;

    public static final int db_Own_FIR=0x7f08020b;

    public static final int db_Own_Military=0x7f08020c;

    public static final int db_Own_Prohibited=0x7f08020d;

    public static final int db_Own_RNAV=0x7f08020e;

    public static final int db_Own_Restricted=0x7f08020f;

    public static final int db_Own_TMA=0x7f080210;

    public static final int db_Own_TWPT=0x7f080211;

    public static final int db_Own_Unknow=0x7f080212;

    public static final int db_Own_WP=0x7f080213;

    public static final int db_Own_area_FIR=0x7f080214;

    public static final int db_Own_area_FVR=0x7f080215;

    public static final int db_aopa_AP_Country=0x7f080216;

    public static final int db_aopa_EN=0x7f080217;

    public static final int db_aopa_MDP=0x7f080218;

    public static final int db_aopa_MVL=0x7f080219;

    public static final int db_aopa_OBST=0x7f08021a;

    public static final int db_aopa_OBST_Country=0x7f08021b;

    public static final int db_aopa_OBST_H=0x7f08021c;

    public static final int db_aopa_OBST_Habs=0x7f08021d;

    public static final int db_aopa_RC=0x7f08021e;

    public static final int db_aopa_RU=0x7f08021f;

    public static final int db_aopa_VT=0x7f080220;

    public static final int db_aopa_ZC=0x7f080221;

    public static final int dialog_Tl_Opt_Del_Weather_Cache=0x7f080222;

    public static final int dialog_color_picker=0x7f080223;

    public static final int drag_Del_Check=0x7f080224;

    public static final int drag_Left=0x7f080225;

    public static final int drag_Mode_Del=0x7f080226;

    public static final int drag_Mode_Move=0x7f080227;

    public static final int drag_Move_Check=0x7f080228;

    public static final int drag_Right=0x7f080229;

    public static final int edit_GP=0x7f08022a;

    public static final int err_Create_Area=0x7f08022b;

    public static final int err_Create_Hold=0x7f08022c;

    public static final int err_Current_Route=0x7f08022d;

    public static final int err_Hide_Act_Route=0x7f08022e;

    public static final int err_Load_Route=0x7f08022f;

    public static final int err_Not_Track_Write=0x7f080230;

    public static final int err_Save_Current_Route=0x7f080231;

    public static final int err_Vkl_Multi_Routes=0x7f080232;

    public static final int err_send_Info=0x7f080233;

    public static final int error_Create_Bitmap=0x7f080234;

    public static final int error_Create_Folder=0x7f080235;

    public static final int error_Lenght_Track=0x7f080236;

    public static final int error_Not_Load_EleMaps=0x7f080237;

    public static final int ext_GPS_H_EL=0x7f080238;

    public static final int ext_GPS_H_UM=0x7f080239;

    public static final int f_Dialog_Back_Message=0x7f08023a;

    public static final int f_Dialog_Back_Title=0x7f08023b;

    public static final int f_Dialog_msg_Del=0x7f08023c;

    public static final int f_Dialog_msg_Move=0x7f08023d;

    public static final int f_Dialog_msg_Save=0x7f08023e;

    public static final int file_Name=0x7f08023f;

    public static final int file_Read_Error=0x7f080240;

    public static final int find_in_DB=0x7f080241;

    public static final int fly_D_Route=0x7f080242;

    public static final int fly_MKzad_dA=0x7f080243;

    public static final int fly_With_Course=0x7f080244;

    public static final int for_IPM=0x7f080245;

    public static final int from_BD=0x7f080246;

    public static final int get_H_rel_show_Calc=0x7f080247;

    public static final int get_Hrel_dL=0x7f080248;

    public static final int get_Hrel_set_Default_dL=0x7f080249;

    public static final int gfs_Baro_system=0x7f08024a;

    public static final int gfs_Forecast_on=0x7f08024b;

    public static final int gfs_LI_index=0x7f08024c;

    public static final int gfs_LI_index_1=0x7f08024d;

    public static final int gfs_LI_index_10=0x7f08024e;

    public static final int gfs_LI_index_11=0x7f08024f;

    public static final int gfs_LI_index_2=0x7f080250;

    public static final int gfs_LI_index_3=0x7f080251;

    public static final int gfs_LI_index_4=0x7f080252;

    public static final int gfs_LI_index_5=0x7f080253;

    public static final int gfs_LI_index_6=0x7f080254;

    public static final int gfs_LI_index_7=0x7f080255;

    public static final int gfs_LI_index_8=0x7f080256;

    public static final int gfs_LI_index_9=0x7f080257;

    public static final int gfs_bkn_clouds=0x7f080258;

    public static final int gfs_cloud_ac=0x7f080259;

    public static final int gfs_cloud_as=0x7f08025a;

    public static final int gfs_cloud_cb=0x7f08025b;

    public static final int gfs_cloud_ci=0x7f08025c;

    public static final int gfs_cloud_cs=0x7f08025d;

    public static final int gfs_cloud_cu=0x7f08025e;

    public static final int gfs_cloud_ns=0x7f08025f;

    public static final int gfs_cloud_sc=0x7f080260;

    public static final int gfs_cloud_st=0x7f080261;

    public static final int gfs_cloud_tcu=0x7f080262;

    public static final int gfs_events_H=0x7f080263;

    public static final int gfs_events_flight=0x7f080264;

    public static final int gfs_f_index=0x7f080265;

    public static final int gfs_f_index_2=0x7f080266;

    public static final int gfs_few_clouds=0x7f080267;

    public static final int gfs_frq_clouds=0x7f080268;

    public static final int gfs_groza_R100=0x7f080269;

    public static final int gfs_h1_h2=0x7f08026a;

    public static final int gfs_ice=0x7f08026b;

    public static final int gfs_ice_fbl=0x7f08026c;

    public static final int gfs_ice_mod=0x7f08026d;

    public static final int gfs_ice_sev=0x7f08026e;

    public static final int gfs_info=0x7f08026f;

    public static final int gfs_isol_clouds=0x7f080270;

    public static final int gfs_k_index=0x7f080271;

    public static final int gfs_k_index_1=0x7f080272;

    public static final int gfs_k_index_2=0x7f080273;

    public static final int gfs_k_index_3=0x7f080274;

    public static final int gfs_k_index_4=0x7f080275;

    public static final int gfs_k_index_5=0x7f080276;

    public static final int gfs_k_index_6=0x7f080277;

    public static final int gfs_max_u=0x7f080278;

    public static final int gfs_ocnl_clouds=0x7f080279;

    public static final int gfs_osadki=0x7f08027a;

    public static final int gfs_osadki_max=0x7f08027b;

    public static final int gfs_ovc_clouds=0x7f08027c;

    public static final int gfs_remark=0x7f08027d;

    public static final int gfs_sct_clouds=0x7f08027e;

    public static final int gfs_sky_clear=0x7f08027f;

    public static final int gfs_turbu=0x7f080280;

    public static final int gfs_turbu_fbl=0x7f080281;

    public static final int gfs_turbu_mod=0x7f080282;

    public static final int gfs_turbu_sev=0x7f080283;

    public static final int gfs_vis_min=0x7f080284;

    public static final int gv_GPS_H_Space=0x7f080285;

    public static final int gv_GPS_V_Space=0x7f080286;

    public static final int hold_MKo=0x7f080287;

    public static final int hp_D_seg=0x7f080288;

    public static final int hp_No_Act_HP=0x7f080289;

    public static final int hp_T_seg=0x7f08028a;

    public static final int ils_GPS_Hs=0x7f08028b;

    public static final int ils_GPS_Ht=0x7f08028c;

    public static final int ils_QFE=0x7f08028d;

    public static final int ils_QNH=0x7f08028e;

    public static final int image_resolution_ShPP=0x7f08028f;

    public static final int ind_panel_Bold_Val=0x7f080290;

    public static final int ind_panel_Bold_Zag=0x7f080291;

    public static final int ind_panel_Land=0x7f080292;

    public static final int ind_panel_Land_Zerkalo=0x7f080293;

    public static final int ind_panel_Port=0x7f080294;

    public static final int ind_panel_Size_Val=0x7f080295;

    public static final int ind_panel_Size_Zag=0x7f080296;

    public static final int ind_panel_Tablo_Left=0x7f080297;

    public static final int ind_panel_Tablo_Right=0x7f080298;

    public static final int info_Gora=0x7f080299;

    public static final int info_Holm=0x7f08029a;

    public static final int info_Load_PNA=0x7f08029b;

    public static final int info_Ravnina=0x7f08029c;

    public static final int isr_Day=0x7f08029d;

    public static final int isr_GS=0x7f08029e;

    public static final int isr_G_aircraft=0x7f08029f;

    public static final int isr_Gt=0x7f0802a0;

    public static final int isr_Gt_izrash=0x7f0802a1;

    public static final int isr_Gt_ost=0x7f0802a2;

    public static final int isr_Gt_seg_rou=0x7f0802a3;

    public static final int isr_H_flight=0x7f0802a4;

    public static final int isr_IK_sl=0x7f0802a5;

    public static final int isr_MK_sl=0x7f0802a6;

    public static final int isr_Night=0x7f0802a7;

    public static final int isr_Reset_Calc=0x7f0802a8;

    public static final int isr_S_all=0x7f0802a9;

    public static final int isr_S_wpt=0x7f0802aa;

    public static final int isr_UK_sl=0x7f0802ab;

    public static final int isr_US=0x7f0802ac;

    public static final int isr_UV=0x7f0802ad;

    public static final int isr_cb_csv=0x7f0802ae;

    public static final int isr_dH_obst=0x7f0802af;

    public static final int isr_dM=0x7f0802b0;

    public static final int isr_dial_Msg=0x7f0802b1;

    public static final int isr_mode_Start=0x7f0802b2;

    public static final int isr_prof_rename=0x7f0802b3;

    public static final int isr_prof_title=0x7f0802b4;

    public static final int isr_sw_Hbez=0x7f0802b5;

    public static final int isr_t_all=0x7f0802b6;

    public static final int isr_t_seg_rou=0x7f0802b7;

    public static final int isr_tv_GGruz=0x7f0802b8;

    public static final int isr_tv_GPustoy=0x7f0802b9;

    public static final int isr_tv_GToplivo=0x7f0802ba;

    public static final int isr_tv_Gt_Pos=0x7f0802bb;

    public static final int isr_tv_Gt_Vzlet=0x7f0802bc;

    public static final int isr_tv_QToplivo=0x7f0802bd;

    public static final int isr_tv_roToplivo=0x7f0802be;

    public static final int isr_tv_t_Pos=0x7f0802bf;

    public static final int isr_tv_t_Target=0x7f0802c0;

    public static final int isr_tv_t_Vzlet=0x7f0802c1;

    public static final int isr_tv_time_Vzl=0x7f0802c2;

    public static final int item_GPS_PPM_Clone=0x7f0802c3;

    public static final int item_GPS_PPM_Down=0x7f0802c4;

    public static final int item_GPS_PPM_Down_End=0x7f0802c5;

    public static final int item_GPS_PPM_Target=0x7f0802c6;

    public static final int item_GPS_PPM_Up=0x7f0802c7;

    public static final int item_GPS_PPM_Up_Beg=0x7f0802c8;

    public static final int ki_13_Cur_MK_Size_Font=0x7f0802c9;

    public static final int ki_13_Cur_MK_dPx=0x7f0802ca;

    public static final int ki_13_Grad=0x7f0802cb;

    public static final int ki_13_L_Krat=0x7f0802cc;

    public static final int ki_13_L_Line_1=0x7f0802cd;

    public static final int ki_13_L_Line_10=0x7f0802ce;

    public static final int ki_13_L_Line_5=0x7f0802cf;

    public static final int ki_13_M_Krat=0x7f0802d0;

    public static final int ki_13_Size_Font=0x7f0802d1;

    public static final int ki_13_W_Line_1=0x7f0802d2;

    public static final int ki_13_W_Line_10=0x7f0802d3;

    public static final int ki_13_W_Line_5=0x7f0802d4;

    public static final int ki_13_dPx=0x7f0802d5;

    public static final int ki_13_sw_Ki_13_curK=0x7f0802d6;

    public static final int kolvo_Points_Track=0x7f0802d7;

    public static final int krest_Off=0x7f0802d8;

    public static final int krest_On=0x7f0802d9;

    public static final int label_BP_D=0x7f0802da;

    public static final int label_BP_Num=0x7f0802db;

    public static final int label_BP_Show=0x7f0802dc;

    public static final int label_Error_Check=0x7f0802dd;

    public static final int label_Mode_Dist=0x7f0802de;

    public static final int label_Mode_Trav=0x7f0802df;

    public static final int label_bt_Check=0x7f0802e0;

    public static final int labels_BP=0x7f0802e1;

    public static final int lat_Area_Des=0x7f0802e2;

    public static final int layer_map_Empty=0x7f0802e3;

    public static final int layer_map_Load=0x7f0802e4;

    public static final int link_Skyvector_Hi=0x7f0802e5;

    public static final int link_Skyvector_Lo=0x7f0802e6;

    public static final int link_Skyvector_VFR=0x7f0802e7;

    public static final int list_Of_Actions=0x7f0802e8;

    public static final int list_SID=0x7f0802e9;

    public static final int load_AIP_PDF=0x7f0802ea;

    public static final int load_Jeppsen_PDF=0x7f0802eb;

    public static final int lon_Area_Des=0x7f0802ec;

    public static final int memory_Type_Az=0x7f0802ed;

    public static final int menu_About=0x7f0802ee;

    public static final int menu_Act_Route=0x7f0802ef;

    public static final int menu_BT_GPS=0x7f0802f0;

    public static final int menu_Calc_H=0x7f0802f1;

    public static final int menu_Calc_Manevr=0x7f0802f2;

    public static final int menu_Calc_Navig=0x7f0802f3;

    public static final int menu_Calc_Other=0x7f0802f4;

    public static final int menu_Calc_Spec=0x7f0802f5;

    public static final int menu_Calc_Title=0x7f0802f6;

    public static final int menu_Create_Route=0x7f0802f7;

    public static final int menu_Cur_Month=0x7f0802f8;

    public static final int menu_Cur_Year=0x7f0802f9;

    public static final int menu_Data_Route=0x7f0802fa;

    public static final int menu_Exit=0x7f0802fb;

    public static final int menu_Fast=0x7f0802fc;

    public static final int menu_Fly_Parad=0x7f0802fd;

    public static final int menu_GPS=0x7f0802fe;

    public static final int menu_GPS_GFS=0x7f0802ff;

    public static final int menu_GPS_Razrez=0x7f080300;

    public static final int menu_GPS_ras_Interval=0x7f080301;

    public static final int menu_H_DPRM=0x7f080302;

    public static final int menu_H_FL=0x7f080303;

    public static final int menu_H_Ha=0x7f080304;

    public static final int menu_H_He=0x7f080305;

    public static final int menu_H_Hk=0x7f080306;

    public static final int menu_H_Hm=0x7f080307;

    public static final int menu_H_QNH=0x7f080308;

    public static final int menu_ISR=0x7f080309;

    public static final int menu_Last_Calc=0x7f08030a;

    public static final int menu_Last_Day=0x7f08030b;

    public static final int menu_Last_Month=0x7f08030c;

    public static final int menu_Last_Week=0x7f08030d;

    public static final int menu_Last_Year=0x7f08030e;

    public static final int menu_Manevr_Drop_V=0x7f08030f;

    public static final int menu_Manevr_Glissada=0x7f080310;

    public static final int menu_Manevr_Gradient=0x7f080311;

    public static final int menu_Manevr_Krug=0x7f080312;

    public static final int menu_Manevr_LBU=0x7f080313;

    public static final int menu_Manevr_R=0x7f080314;

    public static final int menu_Manevr_SWt=0x7f080315;

    public static final int menu_Manevr_Turn=0x7f080316;

    public static final int menu_Manevr_Zmey=0x7f080317;

    public static final int menu_Manevr_dH=0x7f080318;

    public static final int menu_Manevr_naRNT=0x7f080319;

    public static final int menu_Manual_Sel=0x7f08031a;

    public static final int menu_Navig=0x7f08031b;

    public static final int menu_Navig_DISS=0x7f08031c;

    public static final int menu_Navig_NTS=0x7f08031d;

    public static final int menu_Navig_TAS=0x7f08031e;

    public static final int menu_Navig_Vet2US=0x7f08031f;

    public static final int menu_Navig_Vet2W=0x7f080320;

    public static final int menu_Navig_Vet3W=0x7f080321;

    public static final int menu_Navig_VetW=0x7f080322;

    public static final int menu_Navig_dA=0x7f080323;

    public static final int menu_Navig_dM=0x7f080324;

    public static final int menu_Options=0x7f080325;

    public static final int menu_Other_Calc=0x7f080326;

    public static final int menu_Other_Dmax=0x7f080327;

    public static final int menu_Other_GK=0x7f080328;

    public static final int menu_Other_GK_A_S=0x7f080329;

    public static final int menu_Other_Sek=0x7f08032a;

    public static final int menu_Other_Sun=0x7f08032b;

    public static final int menu_Other_VstSun=0x7f08032c;

    public static final int menu_OurAP_Countries=0x7f08032d;

    public static final int menu_OurAP_Load=0x7f08032e;

    public static final int menu_OwnDB_Area=0x7f08032f;

    public static final int menu_OwnDB_Check=0x7f080330;

    public static final int menu_OwnDB_FIR=0x7f080331;

    public static final int menu_OwnDB_Load=0x7f080332;

    public static final int menu_Polosa=0x7f080333;

    public static final int menu_Reset_Sel=0x7f080334;

    public static final int menu_ShPP=0x7f080335;

    public static final int menu_Share_CSV=0x7f080336;

    public static final int menu_Share_Route=0x7f080337;

    public static final int menu_Spec_BP180=0x7f080338;

    public static final int menu_Spec_BPdog=0x7f080339;

    public static final int menu_Spec_Bomb=0x7f08033a;

    public static final int menu_Spec_ParG=0x7f08033b;

    public static final int menu_Spec_ParP=0x7f08033c;

    public static final int menu_Spec_ParS=0x7f08033d;

    public static final int menu_Sputniki=0x7f08033e;

    public static final int menu_Strelki_Route=0x7f08033f;

    public static final int menu_Weather=0x7f080340;

    public static final int menu_Xron=0x7f080341;

    public static final int menu_aopa_regoins=0x7f080342;

    public static final int menu_layer_Crop=0x7f080343;

    public static final int menu_layer_Mask=0x7f080344;

    public static final int menu_layers_Maps=0x7f080345;

    public static final int menu_load_PNA=0x7f080346;

    public static final int menu_multi_Routes=0x7f080347;

    public static final int menu_packet_Del_Obj=0x7f080348;

    public static final int minus_Day=0x7f080349;

    public static final int minute_S_rb0=0x7f08034a;

    public static final int minute_S_rb1=0x7f08034b;

    public static final int minute_S_rb2=0x7f08034c;

    public static final int minute_S_rb3=0x7f08034d;

    public static final int mode_Work=0x7f08034e;

    public static final int msg_Add_ZT_Dialog=0x7f08034f;

    public static final int msg_dM_No_File=0x7f080350;

    public static final int msg_pr_Genegal_Save_Opt=0x7f080351;

    public static final int name_Area_Des=0x7f080352;

    public static final int name_WP_Prefix=0x7f080353;

    public static final int near_Obj_R=0x7f080354;

    public static final int night_Mode_0=0x7f080355;

    public static final int night_Mode_1=0x7f080356;

    public static final int night_Mode_2=0x7f080357;

    public static final int night_Mode_3=0x7f080358;

    public static final int no_Data_Terrain_syncH=0x7f080359;

    public static final int no_Universe=0x7f08035a;

    public static final int not_Label_at_this_Point=0x7f08035b;

    public static final int not_Select_items=0x7f08035c;

    public static final int off_GPS_H_baro=0x7f08035d;

    public static final int off_H_ILS=0x7f08035e;

    public static final int on_GPS_H_baro=0x7f08035f;

    public static final int on_H_ILS=0x7f080360;

    public static final int opt_AP_minZ=0x7f080361;

    public static final int opt_AW_minZ=0x7f080362;

    public static final int opt_Area_minZ=0x7f080363;

    public static final int opt_Auto_Veter_Arrow=0x7f080364;

    public static final int opt_Auto_Veter_Full=0x7f080365;

    public static final int opt_Auto_Veter_Hmin=0x7f080366;

    public static final int opt_Auto_Veter_On=0x7f080367;

    public static final int opt_Auto_Veter_Tact=0x7f080368;

    public static final int opt_Auto_Veter_Tmin=0x7f080369;

    public static final int opt_Auto_Veter_UO=0x7f08036a;

    public static final int opt_Auto_Veter_US=0x7f08036b;

    public static final int opt_DB_Tap=0x7f08036c;

    public static final int opt_DarkTheme_sum=0x7f08036d;

    public static final int opt_DarkTheme_tl=0x7f08036e;

    public static final int opt_Del_AP_Sum=0x7f08036f;

    public static final int opt_Del_Pog_Cache=0x7f080370;

    public static final int opt_Del_Weather_Cache_Sum=0x7f080371;

    public static final int opt_F_Menu_Land=0x7f080372;

    public static final int opt_F_Menu_Port=0x7f080373;
  }
}
