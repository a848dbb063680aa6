/*
 * Picks the input-area plugins for each conversation type and leaves connection, attach and
 * message hooks and the emoticon tabs to DefaultExtensionModule. Public service gets image and
 * location, plus a recognizer plugin loaded by reflection when the speech SDK class exists.
 * Customer service takes the default list with its first FilePlugin removed. Private and group
 * chats build fixed lists of the app's own providers, and any other type falls back to the default
 * list.
 */
package org.lanvavo.dingoa.rongIM.model;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.dingoa.rongIM.widget.provider.ApproveInputProvider;
import org.lanvavo.dingoa.rongIM.widget.provider.CameraInputProviderEx;
import org.lanvavo.dingoa.rongIM.widget.provider.FileInputProviderEx;
import org.lanvavo.dingoa.rongIM.widget.provider.GonggaoInputProvider;
import org.lanvavo.dingoa.rongIM.widget.provider.GreetingCardProviderEx;
import org.lanvavo.dingoa.rongIM.widget.provider.ImageInputProviderEx;
import org.lanvavo.dingoa.rongIM.widget.provider.LocationInputProvider;
import org.lanvavo.dingoa.rongIM.widget.provider.QianDaoInputProvider;
import org.lanvavo.dingoa.rongIM.widget.provider.ReportInputProvider;
import org.lanvavo.dingoa.rongIM.widget.provider.TaskInputProvider;
import org.lanvavo.dingoa.rongIM.widget.provider.VoteInputProvider;

public class DingExtensionModule extends DefaultExtensionModule {

    /**
     * These lifecycle overrides only delegate to the parent and add no behaviour.
     */
    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
    }

    @Override
    public void onConnect(String token) {
        super.onConnect(token);
    }

    @Override
    public void onAttachedToExtension(RongExtension extension) {
        super.onAttachedToExtension(extension);
    }

    @Override
    public void onDetachedFromExtension() {
        super.onDetachedFromExtension();
    }

    @Override
    public void onReceivedMessage(Message message) {
        super.onReceivedMessage(message);
    }

    /**
     * 获取输入区域展开的按钮和图标
     */
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {

        // Every branch assigns this, but the customer-service and fallback branches pass on
        // whatever the parent returns, which may be null.
        List<IPluginModule> pluginModuleList = null;

        if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            pluginModuleList = new ArrayList<>();
            ImagePlugin imagePlugin = new ImagePlugin();
            DefaultLocationPlugin defaultLocationPlugin = new DefaultLocationPlugin();
            pluginModuleList.add(imagePlugin);
            pluginModuleList.add(defaultLocationPlugin);

            try {
                // Class.forName throws when a named class is absent, which lands in the catch; the
                // list then keeps only image and location.
                Class<?> scClass = Class.forName("com.iflytek.cloud.SpeechUtility");
                if (scClass != null) {
                    IPluginModule recognizePlugin = (IPluginModule) Class.forName("io.rong.recognizer.RecognizePlugin").getConstructor().newInstance();
                    pluginModuleList.add(recognizePlugin);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
            // 隐藏客服中心的文件按钮
            pluginModuleList = super.getPluginModules(conversationType);
            if (pluginModuleList != null && conversationType == Conversation.ConversationType.CUSTOMER_SERVICE) {
                // Removing inside the for-each is followed at once by break, so iteration stops
                // before the changed list is touched again.
                for (IPluginModule pluginModule : pluginModuleList) {
                    if (pluginModule instanceof FilePlugin) {
                        pluginModuleList.remove(pluginModule);
                        break;
                    }
                }
            }
        } else if (conversationType == Conversation.ConversationType.PRIVATE) {
            // 单聊
            pluginModuleList = new ArrayList<>();
            // Private chat gets eight providers, in the order they are added: image, camera,
            // location, file, task, greeting card, report and approve.
            IPluginModule imagePlugin = new ImageInputProviderEx();
            IPluginModule cameraInputProviderEx = new CameraInputProviderEx();
            IPluginModule locationPlugin = new LocationInputProvider();
            IPluginModule filePlugin = new FileInputProviderEx();
            // 新增任务内容
            IPluginModule taskInputProvider = new TaskInputProvider();
            // 贺卡
            GreetingCardProviderEx greetingCardProvider = new GreetingCardProviderEx();
            IPluginModule reportInputProvider = new ReportInputProvider();
            IPluginModule approveInputProvider = new ApproveInputProvider();
            
            pluginModuleList.add(imagePlugin);
            pluginModuleList.add(cameraInputProviderEx);
            pluginModuleList.add(locationPlugin);
            pluginModuleList.add(filePlugin);
            pluginModuleList.add(taskInputProvider);
            pluginModuleList.add(greetingCardProvider);
            pluginModuleList.add(reportInputProvider);
            pluginModuleList.add(approveInputProvider);
        } else if (conversationType == Conversation.ConversationType.GROUP) {
            // 群聊

            pluginModuleList = new ArrayList<>();
            // Group chat gets eleven: the private set reordered with task first, plus
            // announcement, check-in and vote providers.
            IPluginModule taskInputProvider = new TaskInputProvider();
            IPluginModule gonggaotProvider = new GonggaoInputProvider();
            IPluginModule imagePlugin = new ImageInputProviderEx();
            IPluginModule cameraInputProviderEx = new CameraInputProviderEx();
            IPluginModule filePlugin = new FileInputProviderEx();
            //签到
            IPluginModule qiandao = new QianDaoInputProvider();
            IPluginModule reportInputProvider = new ReportInputProvider();
            IPluginModule approveInputProvider = new ApproveInputProvider();
            IPluginModule locationPlugin = new LocationInputProvider();
            // 投票
            VoteInputProvider voteInputProvider = new VoteInputProvider();
            // 贺卡
            GreetingCardProviderEx greetingCardProvider = new GreetingCardProviderEx();
            
            pluginModuleList.add(taskInputProvider);
            pluginModuleList.add(gonggaotProvider);
            pluginModuleList.add(imagePlugin);
            pluginModuleList.add(cameraInputProviderEx);

            pluginModuleList.add(filePlugin);
            pluginModuleList.add(qiandao);
            pluginModuleList.add(reportInputProvider);
            pluginModuleList.add(approveInputProvider);
            
            pluginModuleList.add(locationPlugin);
            pluginModuleList.add(voteInputProvider);
            pluginModuleList.add(greetingCardProvider);
            
        } else {

            // Types not handled above, such as discussion or system, get the parent's default
            // plugins.
            pluginModuleList = super.getPluginModules(conversationType);

        }
        return pluginModuleList;
    }

    /**
     * 获取表情展示区域的表情图标
     */
    @Override
    public List<IEmoticonTab> getEmoticonTabs() {
        // Emoticon tabs are the parent's defaults, unchanged.
        return super.getEmoticonTabs();
    }
}
