/*
 * Gathers the app's server endpoints and a set of string keys in one place. Each endpoint is a
 * static String made by joining the shared base address and a relative path, so changing the base
 * moves every request at once. The keys at the end are bare names with no base added.
 */
package com.fenreren.yifei.saas.xuzhou.base;

/**
 * Description：静态变量存储中心
 */
public class Constant {
    /**
     * Every URL below is built by appending a relative path to this base. It ends in "/", so the
     * paths must not start with one. The system property "service.address" replaces it, e.g.
     * http://127.0.0.1:8080/app/ for the backend replacement in stubs/.
     */
    public static final String SERVICE_ADDRESS = System.getProperty("service.address", "https://www.backend.example/app/");

    /**
     * These are read from SERVICE_ADDRESS when this class is loaded, so the property must be set
     * before that.
     */
    public static final String GET_BLUETOOTH_DEVICE = SERVICE_ADDRESS + "deviceInfo/getByDeviceClass";
    public static final String GET_SOFTWARE_VERSION = SERVICE_ADDRESS + "appVersion/listAppVersion";
    public static final String LOGIN = SERVICE_ADDRESS + "login";


    /**
     * Statistics lookups. Like every endpoint here, each is fixed once at class load and cannot be
     * changed afterwards.
     */
    public static final String GET_WORK_STATISTICS_DATA = SERVICE_ADDRESS + "transport/listTransport";
    public static final String GET_TODAY_TOTAL_WORK = SERVICE_ADDRESS + "MedicalWasteRecycle/listMedicalWasteRecycleDay";



    /**
     * Lookups for departments, boxes and users. GET_BOX_DETAIL ends in the same path as
     * GET_ALL_IN_BAGS_DATA, which adds the notBagBox/ prefix, so the two are separate paths.
     */
    public static final String GET_DEPARTMENT_DATA = SERVICE_ADDRESS + "department/listDepartment";
    public static final String GET_DEPARTMENT_INFORMATION = SERVICE_ADDRESS + "department/getDepartmentRefDeptIdw";
    public static final String GET_BOX_DETAIL = SERVICE_ADDRESS + "inStoreRecord/listInStoreRecordBoxCode";
    public static final String GET_USER_DATA = SERVICE_ADDRESS + "sysUser/listDeptSysUserId";
    public static final String GET_USER_INFORMATION = SERVICE_ADDRESS + "sysUser/getSysUserRefOsIdw";
    /**
     * Submission endpoints. For example, SUBMIT_IN_HOUSE_DATA is the base followed directly by
     * housing/in.
     */
    public static final String SUBMIT_IN_HOUSE_DATA = SERVICE_ADDRESS + "housing/in";
    public static final String SUBMIT_OUT_HOUSE_DATA = SERVICE_ADDRESS + "relation/out";
    public static final String SUBMIT_CONNECTION_DATA = SERVICE_ADDRESS + "relationNew/in";
    public static final String SUBMIT_PLACENTA_DATA = SERVICE_ADDRESS + "place/end";
    public static final String SUBMIT_EXCEPTION_DATA = SERVICE_ADDRESS + "createMwAbnomalRecord/add";


    public static final String GET_TEMPORARY_PLACE_DATA =  SERVICE_ADDRESS + "temporary/listTemporary";


    /**
     * GET_CONFIG_DATA and the two bag lists below sit under notBagBox/, while the three box lists
     * between them do not.
     */
    public static final String GET_CONFIG_DATA = SERVICE_ADDRESS + "notBagBox/configuration/View";
    //箱数据
    public static final String GET_BOX_DATA = SERVICE_ADDRESS + "wasteBox/listWasteBox";
    //未过箱的数据
    public static final String GET_ALL_UNIN_BOX = SERVICE_ADDRESS + "housingNull/listHousingNull";
    //未出库箱的数据
    public static final String GET_ALL_UNOUT_BOX = SERVICE_ADDRESS + "outStoreRecordNull/listOutStoreRecordNull";
    //入库袋子数据
    public static final String GET_ALL_IN_BAGS_DATA = SERVICE_ADDRESS + "notBagBox/inStoreRecord/listInStoreRecordBoxCode";
    //出库袋子数据
    public static final String GET_ALL_OUT_BAGS_DATA = SERVICE_ADDRESS + "notBagBox/inStoreRecord/listInStoreRecordBoxCodeIsOut";



    public static final String GET_BAG_DETAIL = SERVICE_ADDRESS + "inStoreRecord/getInStoreRecordBagCode";



    public static final String GET_COMPANY_DATA = SERVICE_ADDRESS + "maintenance/listMaintenanceCompany";
    public static final String SUBMIT_BAG_COLLECTION_DATA = SERVICE_ADDRESS + "medicalWasteRecycle/end";


    /**
     * Plain key names, not URLs. They get no base address, so service.address has no effect on
     * them. Their values are all distinct, so no two constants name the same key.
     */
    public static final String IS_LOGIN = "is_login";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_ACCOUNT = "user_account";
    public static final String USER_HOSPITAL = "user_hospital";
    public static final String USER_HOSPITAL_ID = "user_hospital_id";
    public static final String CURRENT_PRINT_DEVICE_NAME = "current_print_device_name";
    public static final String CURRENT_PRINT_DEVICE_ADDRESS = "current_print_device_address";
    public static final String CURRENT_WEIGHT_DEVICE_NAME = "current_weight_device_name";
    public static final String CURRENT_WEIGHT_DEVICE_ADDRESS = "current_weight_device_address";
    public static final String IS_NEED_CONNECTION = "is_need_connection";
    public static final String IS_RING_OPEN = "is_ring_open";
    public static final String CURRENT_CODE_MODEL = "current_code_model";




}
