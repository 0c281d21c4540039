package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface MessageSetContract {

    interface MessageSetModel {
        void delete(ResponseCallback2 callback);
        void getMessageInfoFromServer(ResponseCallback2 callback);
        /**
         * The state is an int, not a boolean.
         */
        int getIsTopLocal();
        /**
         * Takes a Boolean that may be null, while setTopOrNot takes a primitive.
         */
        void setNoDisturb(Boolean isNoDisturb, ResponseCallback2 callback);
        void getMessageInfoFromLocal(ResponseCallback2 callback);
        void setTopOrNot(boolean isTop, ResponseCallback2 callback);

        /**
         * An int like getIsTopLocal. setStatus takes booleans, so the presenter converts both.
         */
        int getIsNoDisturbLocal();
    }

    interface MessageSetCallback {
        /**
         * The top state and the no-disturb state are applied together.
         */
        void setStatus(boolean isTop, boolean isNoDisturb);
    }

    interface MessageSetPresenter extends BasePresenter {
        void setNoDisturb(Boolean isNoDisturb);
        void delete();

        /**
         * Takes a Boolean here, while the model's setTopOrNot takes a primitive. A null has to be
         * resolved before that call, or unboxing throws NullPointerException.
         */
        void setTopOrNot(Boolean isTop);
    }

}
