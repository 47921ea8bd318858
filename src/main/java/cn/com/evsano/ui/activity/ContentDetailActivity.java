package cn.com.evsano.ui.activity;

import cn.com.evsano.app.realm.HostActivity;

public class ContentDetailActivity extends HostActivity {
}
