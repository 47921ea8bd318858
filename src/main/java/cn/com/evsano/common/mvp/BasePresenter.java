/*
 * Base presenter that keeps the view given to its constructor and hands it to subclasses through
 * getView.
 */
package cn.com.evsano.common.mvp;

/**
 * Presenter基类
 *
 */
public  abstract class BasePresenter<V extends ActivityView> {

    //view接口类型
    private V view;

    public BasePresenter(V view){
        this.view = view;
    }

    protected final V getView(){
        return view;
    }

}
