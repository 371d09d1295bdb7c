package app.dispatch;

/**
 * Base event object posted on the bus: a code, an index and an object, each kept as handed in.
 */
public class Dispatcher {
    private int code;
    private int index;
    private Object object;

    public Dispatcher(){
    }
    public void handleCode(int code){
        this.code = code;
    }

    public void handleIndex(int idx){
        this.index = idx;
    }

    public void handleObject(Object object){
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public int getIndex() {
        return index;
    }

    public Object getObject() {
        return object;
    }
}
