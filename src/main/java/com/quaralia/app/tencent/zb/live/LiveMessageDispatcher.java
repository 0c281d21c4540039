/*
 * Lazily created singleton Observable that receives the live SDK's text, custom and other message
 * callbacks. It wraps each in a MessageEvent with its type constant and notifies registered
 * observers, such as LiveController, on the calling thread.
 */
package com.quaralia.app.tencent.zb.live;

import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVText;

import java.util.Observable;

/**
 * 启动dispatch流程
 */

public class LiveMessageDispatcher extends Observable implements ILVLiveConfig.ILVLiveMsgListener {
    private static volatile  LiveMessageDispatcher instance;
    private LiveMessageDispatcher(){

    }

    // 获取单例
    public static  LiveMessageDispatcher getInstance(){
        // Double-checked locking: the volatile field makes a fully built instance visible to
        // threads that skip the synchronized block.
        if (instance==null ) {
			synchronized (LiveMessageDispatcher.class) {
				if (instance==null) {
					instance=new LiveMessageDispatcher();
				} 
			}
		}
		return instance;
    }
    
    @Override
    public void onNewTextMsg(ILVText text, String senderId, TIMUserProfile userProfile) {
        // setChanged() must come before notifyObservers(), which otherwise sends nothing.
        setChanged();
        notifyObservers(new MessageEvent(MessageEvent.MSG_TYPE_TEXT,senderId,userProfile,text));
    }


    @Override
    public void onNewCustomMsg(ILVCustomCmd cmd, final String id, TIMUserProfile userProfile) {
        setChanged();
        notifyObservers(new MessageEvent(MessageEvent.MSG_TYPE_CUSTOM,id,userProfile,cmd));
    }

    @Override
    public void onNewOtherMsg(TIMMessage message) {
        setChanged();
        // Sender and profile are read from the message itself, which is also the payload
        // processOtherMsg expects.
        notifyObservers(new MessageEvent(MessageEvent.MSG_TYPE_NO_RND,message.getSender(),message.getSenderProfile(),message));
    }
    public class MessageEvent{

        public final static int MSG_TYPE_TEXT = 0;
        public final static int MSG_TYPE_CUSTOM = 1;
        public final static int MSG_TYPE_NO_RND = 2;
        /**
         * Package-private fields, read directly by LiveController; MessageEvent is an inner class,
         * so it is built through the dispatcher instance.
         */
        int type;
        String sender;
        TIMUserProfile profile;
        Object payload;
        public MessageEvent(int type, String sender, TIMUserProfile profile ,Object payload)
        {
            this.type = type;
            this.sender = sender;
            this.profile = profile;
            this.payload  = payload ;
        }
    }
}
