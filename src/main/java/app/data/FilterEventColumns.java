package app.data;

public class FilterEventColumns {
    public static final String[] COLUMNS = {
            "address" /*// 어떤 기기의 데이터인지 파악*/,
            "flux",
            "create_date" /*// 저장한 시각*/,
            "changed_date"
    };
}
