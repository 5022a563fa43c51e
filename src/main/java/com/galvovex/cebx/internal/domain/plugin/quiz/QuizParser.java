/*
 * Builds a QUIZ plugin from a map: its id, its bounds scaled with pixelValue, the logo path and
 * position, and an index path. Animations are added at the end.
 */
package com.galvovex.cebx.internal.domain.plugin.quiz;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class QuizParser extends PluginParser<QUIZ>{
    /**
     * Every call to getInstance returns this same object, which is created when the class loads.
     */
    private static QuizParser INSTANCE = new QuizParser();
    
    public static QuizParser getInstance() {
        return INSTANCE;
    }

    @Override
    public QUIZ parseDocument(Map<String, Object> pgArrayMap) throws Exception {
        QUIZ quiz = new QUIZ();
        quiz.setId(TypeConverter.parseInt(pgArrayMap.get("ID")));
        quiz.setBoundBox(TypeConverter.parseBox(pgArrayMap.get("Bound_Box"),pixelValue));
        quiz.setLogoLoc(TypeConverter.parseFilePath(pgArrayMap.get("Logo_Loc"),journalDataPath));
        quiz.setLogoPos(TypeConverter.parseString(pgArrayMap.get("Logo_Pos"), "CENTER"));
        // Index_Loc is a file path resolved against journalDataPath, the same way as the logo
        // path.
        quiz.setIndex_Loc(TypeConverter.parseFilePath(pgArrayMap.get("Index_Loc"),journalDataPath));
        
        setAnimations(quiz, pgArrayMap);
        return quiz;
    }
}
