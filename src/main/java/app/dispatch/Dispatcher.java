package app.dispatch;

/**
 * Base event object whose handlers are all empty, so calling any of them changes no state here.
 */
public class Dispatcher {

    public Dispatcher(){
    }
    public void handleCode(int code){
    }

    public void handleIndex(int idx){
    }

    public void handleObject(Object object){
    }
}
