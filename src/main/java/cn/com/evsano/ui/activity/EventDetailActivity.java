package cn.com.evsano.ui.activity;

import cn.com.evsano.app.realm.HostActivity;

public class EventDetailActivity extends HostActivity {
}
