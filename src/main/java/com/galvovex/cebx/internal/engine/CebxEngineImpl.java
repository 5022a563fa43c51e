/*
 * Creates the SDK engine: it builds the command-driven services, registers them along with the
 * config and file wrapper in its own context under their simple class names, initialises the
 * native file wrapper, and then opens a working environment holding this engine and a journal
 * context for the current thread. Commands passed to execute run through one
 * DefaultCommandService, which the execution, journal and broadcast services also share.
 */
package com.galvovex.cebx.internal.engine;

import android.util.Log;

import com.galvovex.cebx.api.BroadcastServer;
import com.galvovex.cebx.api.CebxEngine;
import com.galvovex.cebx.api.ExcutionService;
import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.cfg.ConfigurationImpl;
import com.galvovex.cebx.internal.cmd.CommandService;
import com.galvovex.cebx.internal.env.BasicEnvironment;
import com.galvovex.cebx.internal.env.CebxContextImpl;
import com.galvovex.cebx.internal.env.EnvironmentImpl;
import com.galvovex.cebx.internal.env.JournalContextImpl;
import com.galvovex.cebx.internal.svc.BroadcastServerImpl;
import com.galvovex.cebx.internal.svc.DefaultCommandService;
import com.galvovex.cebx.internal.svc.ExcutionServiceImpl;
import com.galvovex.cebx.internal.svc.JournalServiceImpl;
import com.galvovex.cebxkit.CEBXFileWrapper;

public class CebxEngineImpl extends CebxContextImpl implements CebxEngine {
    private static final String TAG = "CebxEngineImpl";
    //SDK配置信息
    private Config config;
    //底层CEBXSDK文件包装类
    private CEBXFileWrapper fileWrapper = new CEBXFileWrapper();
    //命令服务
    protected CommandService userCommandService = null;
    //执行服务
    private ExcutionService excutionService;
    //日志服务
    private JournalService journalService;

    private BroadcastServer broadcastServer;

    /**
     * Order matters: the services must exist before initBeanFactory stores them, and the
     * environment is opened last so it exposes a fully populated context. If the wrapper's Init
     * returns false nothing is logged and construction goes on.
     */
    public CebxEngineImpl(ConfigurationImpl congifuration) {
        config = congifuration.getConfig();
        initService();
        initBeanFactory();
        if(fileWrapper.Init(config.getResDir(), config.getWorkingDir())){
            Log.i(TAG, "CEBXFileWrapper初始化成功,注册字体...");
        }
        openEnvironment();
    }

    @Override
    public <T> T execute(Command<T> command) {
        return userCommandService.execute(command);
    }

    @Override
    public void close() {
        // Closes the wrapper, then destroys it; the environment opened in the constructor is not
        // popped here.
        fileWrapper.Close();
        fileWrapper.Destroy();
    }

    @Override
    public ExcutionService getExcutionService() {
        // These getters read from the context map by simple class name rather than from the
        // fields, so a later set under the same key changes what they return.
        return get(ExcutionService.class);
    }

    @Override
    public JournalService getJournalService() {
        return get(JournalService.class);
    }

    @Override
    public BroadcastServer getBroadcastServer() {
        return get(BroadcastServer.class);
    }

    @Override
    public Config getConfig() {
        return get(Config.class);
    }

    private void initService() {
        userCommandService = new DefaultCommandService();
        excutionService = new ExcutionServiceImpl(userCommandService);
        journalService = new JournalServiceImpl(userCommandService);
        broadcastServer = new BroadcastServerImpl(userCommandService);
    }

    private void initBeanFactory() {
        super.set(Config.class.getSimpleName(), config);
        super.set(CEBXFileWrapper.class.getSimpleName(), fileWrapper);
        super.set(JournalService.class.getSimpleName(), journalService);
        super.set(ExcutionService.class.getSimpleName(), excutionService);
        super.set(BroadcastServer.class.getSimpleName(), broadcastServer);
    }

    //打开新的工作环境
    protected EnvironmentImpl openEnvironment() {
        BasicEnvironment env = new BasicEnvironment();
        //设置当前环境
        EnvironmentImpl.pushEnvironment(env);
        //将CebxEngine实例加入全局
        installCebxEngineContext(env);
        //将journalContext加入全局
        installJournalContext(env);
        return env;
    }

    protected void installCebxEngineContext(BasicEnvironment env) {
        env.setContext(this);
    }

    protected void installJournalContext(BasicEnvironment env) {
        JournalContextImpl journalContext = new JournalContextImpl();
        env.setContext(journalContext);
    }
}
