/*
 * ORMLite entity for one word definition in table dps_definition_test, with a generated integer id
 * and two nullable text columns. ParseWordsList fills subDefinition, stores examples as texts
 * joined by "&&&&" and records the generated id in a Word's definitions column;
 * Word.getDefinitions loads rows back by that id.
 */
package com.galvovex.dps.view.wordlist;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "dps_definition_test")
public class Definition {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "subdefinition", dataType = DataType.STRING, canBeNull = true)
    private String subDefinition;
    @DatabaseField(columnName = "examples", dataType = DataType.STRING, canBeNull = true)
    private String examples;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSubDefinition() {
        return subDefinition;
    }

    public void setSubDefinition(String subDefinition) {
        this.subDefinition = subDefinition;
    }

    public String getExamples() {
        return examples;
    }

    public void setExamples(String examples) {
        this.examples = examples;
    }
}
