package cn.uc.paysdk.face.listener;

/**
 * A typed callback: the type says what happened, data carries its arguments.
 */
public interface CallbackListener<R, P> {
    R callback(int type, P data);
}
