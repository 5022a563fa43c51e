/*
 * Builds a VotingStatistic from a key/value property map, reading each field with a fallback where
 * one is given, turning each Vote_Content entry into a VoteContent, and finally attaching
 * animations through the base class. One shared instance is reached through getInstance.
 */
package com.galvovex.cebx.internal.domain.plugin.voting;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.ArrayList;
import java.util.Map;

public class VotingStatisticParser extends PluginParser<VotingStatistic> {
    /**
     * Created eagerly and exposed only through getInstance; the private constructor keeps other
     * code from making more instances.
     */
    private static VotingStatisticParser INSTANCE = new VotingStatisticParser();

    private VotingStatisticParser() {
    }

    public static VotingStatisticParser getInstance() {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public VotingStatistic parseDocument(Map<String, Object> properties) throws Exception {
        VotingStatistic votingStatistic = new VotingStatistic();

        votingStatistic.setId(TypeConverter.parseInt(properties.get("ID")));


        // The box is converted using pixelValue from the base parser.
        votingStatistic.setBoundBox(
                TypeConverter.parseBox(properties.get("Bound_Box"), super.pixelValue));

        //设置是否允许多选
        votingStatistic.setMultiCheck(
                TypeConverter.parseBoolean(properties.get("Multi_Check"), false));

        //设置投票结果显示方式，默认RATIO
        votingStatistic.setVoteResultStyle(
                TypeConverter.parseString(properties.get("Vote_Result_Style"), "RATIO"));

        votingStatistic.setFontColor(
                TypeConverter.parseRGBColor(properties.get("Font_Color"), 0xff000000));
        votingStatistic.setFontSize(
                TypeConverter.parseInt(properties.get("Font_Size"), 24));
        // The deadline string is read with an hour-level pattern: year, month, day and hour joined
        // by dashes.
        votingStatistic.setVotingDeadLine(
                TypeConverter.parseDate(properties.get("Voting_Dead_Line"), "yyyy-MM-dd-HH"));

        //投票选项
        ArrayList<VoteContent> voteContents = new ArrayList<>();
        // Each list element is itself a map; its Vote_Item value becomes one option, keeping the
        // input order.
        ArrayList<Map<String, Object>> content = TypeConverter.parseArrayList(properties.get("Vote_Content"));
        for (Map<String, Object> item : content) {
            VoteContent voteContent = new VoteContent();
            voteContent.setVoteItem(TypeConverter.parseString(item.get("Vote_Item")));
            voteContents.add(voteContent);
        }
        votingStatistic.setVoteContents(voteContents);

        //设置动画效果
        setAnimations(votingStatistic, properties);

        return votingStatistic;
    }
}
