package com.quaralia.app.contract;

import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.BasePresenter;

public interface SwitchContract {

    interface SwitchModel {
        void requestState(ResponseCallback2 callback);
        void requestDefault(ResponseCallback2 callback);
        /**
         * The state is an int, not a boolean.
         */
        int getSwitchState();
        /**
         * Takes a Boolean that may be null, while requestSwitchFlag takes a primitive.
         */
        void requestSwitch(Boolean flag, ResponseCallback2 callback);
        void requestReset(ResponseCallback2 callback);
        void requestSwitchFlag(boolean flag, ResponseCallback2 callback);

        int getDefaultState();
    }

    interface SwitchCallback {
        /**
         * Both on state and lock state are applied together.
         */
        void applySwitch(boolean isOn, boolean isLocked);
    }

    interface SwitchPresenter extends BasePresenter {
        void onSwitchLocked(Boolean locked);
        void onToggle();

        void onSwitchChanged(Boolean flag);
    }

}
