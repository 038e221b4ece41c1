package app.data;

public class BreathDataColumns {
    public static final String[] COLUMNS = {
            "address" /*// MAC format AB:CD:EF:11:22:33*/,
            "key",
            "type",
            "value",
            "create_date" /*// 추가된 시각*/
    };
}
