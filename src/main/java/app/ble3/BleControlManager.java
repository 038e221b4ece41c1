/*
 * Lazily created singleton that holds a map of BleControl objects keyed by string, shared by every
 * caller.
 */
package app.ble3;

import java.util.concurrent.ConcurrentHashMap;

public class BleControlManager {
    /**
     * A concurrent map lets several threads read and insert entries without extra locking.
     */
    public ConcurrentHashMap<String, BleControl> controls = new ConcurrentHashMap<>();

    public static volatile BleControlManager instance;

    public static BleControlManager getInstance(){
        if(instance ==null){
            synchronized (BleControlManager.class){
                if(instance ==null){
                    instance = new BleControlManager();
                }
            }
        }
        return instance;
    }
}
