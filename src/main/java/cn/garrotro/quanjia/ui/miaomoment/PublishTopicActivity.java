package cn.garrotro.quanjia.ui.miaomoment;

import cn.garrotro.quanjia.R;

/**
 * 发表话题：加载 H5 发帖页（extra url = miaoCircle/sendTopic.html?circle_id=，需已登录，登录信息由 cookie 带给页面），
 * 与资讯设置页相同，只是布局和标题不同。
 */
public class PublishTopicActivity extends MiaoNewSettingActivity {

    public PublishTopicActivity() {
        // Runs before onCreate, so these are the layout and title it uses.
        layout = R.layout.activity_publish_topic;
        title = "发表话题";
    }
}
