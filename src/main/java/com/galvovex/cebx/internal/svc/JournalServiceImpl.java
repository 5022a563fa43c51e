/*
 * Answers reader queries about an open journal by running one command through the command service
 * per call. Page, search, count and cover requests use dedicated command classes. The other
 * getters use small anonymous commands that read the Main or DocBase object from the command
 * environment and return one of its values. Every method catches any exception, logs it at info
 * level with the method name, and returns a default instead: null for objects, strings and arrays,
 * and 0 for ints. Real results therefore depend on those objects being present in the environment
 * when the call runs.
 */
package com.galvovex.cebx.internal.svc;

import android.util.Log;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.cmd.CommandService;
import com.galvovex.cebx.internal.cmd.GetCoverCmd;
import com.galvovex.cebx.internal.cmd.GetPageCountCmd;
import com.galvovex.cebx.internal.cmd.OpenPageCmd;
import com.galvovex.cebx.internal.cmd.SearchPageDataCmd;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.DocBase;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.cebx.internal.domain.journal.model.StructInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class JournalServiceImpl extends AbstractServiceImpl implements JournalService {
    public JournalServiceImpl(CommandService commandService) {
        super.setCommandService(commandService);
    }

    @Override
    public Page openPage(int pageIndex, boolean isFull, int pageType) {
        Page page = null;
        try {
            // OpenPageCmd receives the index, full flag and page type unchanged, and a failure
            // yields null rather than an exception.
            page = commandService.execute(new OpenPageCmd(pageIndex, isFull, pageType));
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "openPage exception");
        }
        return page;
    }

    @Override
    public HashMap<Integer, ArrayList<Search>> searchPageData(boolean isfull, int pagetype,
            String key) {
        HashMap<Integer, ArrayList<Search>> searchpgres = null;
        try {
            // The result maps Integer keys to lists of Search hits; it is null on failure, so
            // callers must check it before iterating.
            searchpgres = commandService.execute(new SearchPageDataCmd(isfull, pagetype, key));
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "searchPageData exception");
        }
        return searchpgres;
    }

    @Override
    public int getPageCount() {
        int pagecount = 0;
        try {
            // The command result is unboxed into an int. A null result throws NullPointerException
            // inside the try, which is caught, so the method returns 0.
            pagecount = commandService.execute(new GetPageCountCmd());
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getPageCount exception");
        }
        return pagecount;
    }

    @Override
    public int getPageDirection() {
        int pagedirection = 0;
        try {
            pagedirection = commandService.execute(new Command<Integer>() {
                private static final long serialVersionUID = -4895341287444005781L;

                @Override
                public Integer execute(Environment env) throws Exception {
                    // If env.get yields null, the call below throws; the catch then looks Main up
                    // again and returns 0 when it is still absent.
                    Main main = env.get(Main.class);
                    try {
                        return main.getPageDirection();
                    } catch (Exception e) {
                        Log.e("JournalServiceImpl getPageDirection", "出错");
                        e.printStackTrace();
                        // The second lookup retries with whatever Main the environment holds now;
                        // if that call throws again, the exception propagates out of execute.
                        Main main1 = env.get(Main.class);
                        if (null != main1)
                            return main1.getPageDirection();
                        else
                            return 0;
                    }

                }
            });
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getPageDirection exception");
        }
        return pagedirection;
    }

    @Override
    public Cover getCover(boolean isVertical) {
        Cover cover = null;
        try {
            cover = commandService.execute(new GetCoverCmd(isVertical));
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getCover exception");
        }
        return cover;
    }

    @Override
    public String getDataPackagePath() {
        String datapackagepath = null;
        try {
            datapackagepath = commandService.execute(new Command<String>() {
                private static final long serialVersionUID = -9098143421182689442L;

                @Override
                public String execute(Environment env) throws Exception {

                    // If env.get yields null here, the getter call throws NullPointerException and
                    // the outer catch returns a null path.
                    Main main = env.get(Main.class);
                    return main.getDataPakagePath();
                }
            });
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getDataPackagePath exception");
        }
        return datapackagepath;
    }

    @Override
    public int[] getVerticalViewSize() {
        int[] verticalviewsize = null;
        try {
            // The array comes straight from Main's getter; null is returned when the command
            // fails.
            verticalviewsize = commandService.execute(new Command<int[]>() {
                private static final long serialVersionUID = 1699584953455196042L;

                @Override
                public int[] execute(Environment env) throws Exception {

                    Main main = env.get(Main.class);
                    return main.getVerticalViewSize();
                }
            });
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getVerticalViewSize exception");
        }
        return verticalviewsize;
    }

    @Override
    public int[] getHorizontalViewSize() {
        int[] horizontalviewsize = null;
        try {
            horizontalviewsize = commandService.execute(new Command<int[]>() {

                private static final long serialVersionUID = -5180827681751191599L;

                @Override
                public int[] execute(Environment env) throws Exception {
                    Main main = env.get(Main.class);
                    return main.getHorizontalViewSize();
                }
            });
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getHorizontalViewSize exception");
        }
        return horizontalviewsize;
    }

    @Override
    public int getPagesLayout() {
        // The default 0 is returned when the command throws.
        int pagesLayout = 0;
        try {
            pagesLayout = commandService.execute(new Command<Integer>() {
                private static final long serialVersionUID = -4777847162840735149L;

                @Override
                public Integer execute(Environment env) throws Exception {

                    Main main = env.get(Main.class);
                    return main.getPagesLayout();
                }
            });
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getPagesLayout exception");
        }
        return pagesLayout;
    }

    @Override
    public String getMagGUID() {
        String magguid = null;
        try {
            magguid = commandService.execute(new Command<String>() {
                private static final long serialVersionUID = 1072516384150229210L;

                @Override
                public String execute(Environment env) throws Exception {
                    Main main = env.get(Main.class);
                    return main.getMagGUID();
                }
            });
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getMagGUID exception");
        }
        return magguid;
    }

    @Override
    public ArrayList<StructInfo> getStructInfoList() {
        ArrayList<StructInfo> structInfoList = null;
        try {
            structInfoList = commandService.execute(new Command<ArrayList<StructInfo>>() {
                private static final long serialVersionUID = 7608323920490155265L;

                @Override
                public ArrayList<StructInfo> execute(Environment env) throws Exception {
                    // Structure info comes from DocBase, not Main, so this call needs the document
                    // base object in the environment.
                    DocBase doc = env.get(DocBase.class);
                    return doc.getStructInfos();
                }
            });
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getStructInfoList exception");
        }
        return structInfoList;
    }

    @Override
    public String getTitleImageBasePath() {
        String titleImageBasePath = null;
        try {
            titleImageBasePath = commandService.execute(new Command<String>() {
                private static final long serialVersionUID = -634518922729016265L;

                @Override
                public String execute(Environment env) {
                    // This call needs both Main and DocBase in the environment; if either lookup
                    // fails, the outer catch returns null.
                    Main main = env.get(Main.class);
                    DocBase doc = env.get(DocBase.class);
                    // Joins the journal data path, doc base location and title image location with
                    // the platform separator and adds a trailing separator; with "/" and parts
                    // data, doc and img the result is data/doc/img/.
                    String titleImagePath = main.getJournalDataPath() + File.separator
                            + main.getDocBaseLoc() + File.separator + doc.getTitleImgBaseLoc()
                            + File.separator;
                    return titleImagePath;
                }
            });
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getTitleImageBasePath exception");
        }
        return titleImageBasePath;
    }

    @Override
    public String getPageCotentType() {
        String pageCotentType = null;
        try {
            pageCotentType = commandService.execute(new Command<String>() {
                private static final long serialVersionUID = 1072516384150229210L;

                @Override
                public String execute(Environment env) throws Exception {
                    // Follows the same pattern as getMagGUID: it reads one string from Main and
                    // returns null on failure.
                    Main main = env.get(Main.class);
                    return main.getPageCotentType();
                }
            });
        } catch (Exception e) {
            Log.i("JournalServiceImpl", "getPageCotentType exception");
        }
        return pageCotentType;
    }
}
