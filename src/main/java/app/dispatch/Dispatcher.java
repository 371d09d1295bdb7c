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
    public void setCode(int code){
        this.code = code;
    }

    public void setIndex(int idx){
        this.index = idx;
    }

    public void setObject(Object object){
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
