/*
 * Turns a map into a PuzzleGame. Scalar fields are converted one by one. Each map in
 * Puzzle_Image_List then becomes a PuzzleImageItem, Rank_Param becomes a Rank, and animations are
 * attached last. Paths are resolved against journalDataPath and the bounds are scaled with
 * pixelValue, both from the base parser.
 */
package com.galvovex.cebx.internal.domain.plugin.puzzle;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PuzzleGameParser extends PluginParser<PuzzleGame> {
    private static PuzzleGameParser INSTANCE = new PuzzleGameParser();

    public static PuzzleGameParser getInstance() {
        return INSTANCE;
    }

    @Override
    public PuzzleGame parseDocument(Map<String, Object> pgArrayMap) throws Exception {
        PuzzleGame pg = new PuzzleGame();
        pg.setId(TypeConverter.parseInt(pgArrayMap.get("ID")));
        pg.setBoundBox(TypeConverter.parseBox(pgArrayMap.get("Bound_Box"), pixelValue));
        pg.setPosterLoc(TypeConverter.parseFilePath(pgArrayMap.get("Poster_Loc"), journalDataPath));
        pg.setLogoLoc(TypeConverter.parseFilePath(pgArrayMap.get("Logo_Loc"), journalDataPath));
        pg.setLogoPos(TypeConverter.parseString(pgArrayMap.get("Logo_Pos"), "CENTER"));
        // 1.0f is passed as the fallback scale when Logo_Scale gives no usable value.
        pg.setLogoScal(TypeConverter.parseFloat(pgArrayMap.get("Logo_Scale"), 1.0f));
        // set puzzleImage param
        List<PuzzleImageItem> puzzleImage = new ArrayList<PuzzleImageItem>();
        // Each element is a map with Image_Loc and Puzzle_Num, and the items are added to
        // puzzleImage in list order.
        ArrayList<Map<String, Object>> images = TypeConverter.parseArrayList(pgArrayMap.get("Puzzle_Image_List"));
        Iterator<Map<String, Object>> iterator = images.iterator();
        Map<String, Object> image;
        PuzzleImageItem imageitem;
        while (iterator.hasNext()) {
            image = iterator.next();
            imageitem = new PuzzleImageItem();
            imageitem.setImageLoc(TypeConverter.parseFilePath(image.get("Image_Loc"), journalDataPath));
            imageitem.setPuzzleNum(TypeConverter.parseInt(image.get("Puzzle_Num")));
            puzzleImage.add(imageitem);
        }
        pg.setPuzzleimage(puzzleImage);
        // set rankParam
        Rank rank = new Rank();
        Map<String, Object> rankMap = TypeConverter.parseMap(pgArrayMap.get("Rank_Param"));
        // The deadline text is read at hour precision: year, month, day and hour, joined by
        // dashes.
        rank.setRankDeadLine(TypeConverter.parseDate(rankMap.get("Rank_Dead_Line"), "yyyy-MM-dd-HH"));
        rank.setRankNum(TypeConverter.parseInt(rankMap.get("Rank_Num")));
        // The "ASCENDING" fallback matches the default that Rank already holds.
        rank.setRankOrder(TypeConverter.parseString(rankMap.get("Rank_Order"), "ASCENDING"));
        pg.setRankParam(rank);

        // Animations are read from the top-level map, not from the nested image or rank maps.
        setAnimations(pg, pgArrayMap);
        return pg;
    }
}
