/*
 * Runs the journal-loading and vocabulary-loading commands through the command service and turns
 * missing results or failures into plain return values.
 */
package com.galvovex.cebx.internal.svc;

import android.util.Log;

import com.galvovex.cebx.api.ExcutionService;
import com.galvovex.cebx.internal.cmd.CommandService;
import com.galvovex.cebx.internal.cmd.LoadJournalDataCmd;
import com.galvovex.cebx.internal.cmd.LoadVocabularyCmd;
import com.galvovex.cebx.internal.domain.journal.model.VocWord;

import java.io.File;
import java.util.ArrayList;

public class ExcutionServiceImpl extends AbstractServiceImpl implements ExcutionService {

    public ExcutionServiceImpl(CommandService commandService) {
        super.setCommandService(commandService);
    }

    @Override
    public boolean loadJournalData(File dir) {
        // A null Boolean result is reported as false, so false covers both a failed load and no
        // answer.
        Boolean res = commandService.execute(new LoadJournalDataCmd(dir));
        return res == null ? false : res;
    }

    @Override
    public ArrayList<VocWord> getVocabularys(File vocData) {
        ArrayList<VocWord> vocWords = null;
        try {
            // Any exception from the command is logged at info level and null is returned, the
            // same as when the command itself yields no list.
            vocWords = commandService.execute(new LoadVocabularyCmd(vocData));
        } catch (Exception e) {
            Log.i("LoadVocabularyCmd", "教材不存在词汇表");
        }
        return vocWords;
    }

    
}
