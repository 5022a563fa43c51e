/*
 * Models a homework submission as a tree of plain objects shaped like the JSON sample on the
 * class: a list of homework entries, each with an id, a name, a page number and a data block. The
 * data block splits into exams and subjectives. Each exam is a paper with its own answer list
 * keyed by question, and each subjective is a page with answers keyed by item. Every level is a
 * mutable holder with no logic, so a reader walks hwork, then hworkData, then exams or
 * subjectives, then answers, checking each list and object for null along the way.
 */
package com.galvovex.dps.db.cloudplatforms.entity;

import java.util.List;

/**
 * {
 * "hwork": [
 * {
 * "hworkId": "01",
 * "hworkName": "作业1",
 * "pageNum": 12,
 * "hworkData": {
 * "exams": [
 * {
 * "paperId": "02",
 * "paperName": "试卷1",
 * "pageNum": 12,
 * "answers": [
 * {
 * "questionNo": "3",
 * "answer": "B",
 * "questionId": "dasda",
 * "answerIds": "dasda"
 * }
 * ]
 * }
 * ],
 * "subjectives": [
 * {
 * "pageNum": 11,
 * "answers": [
 * {
 * "itemNo":2,
 * "answer": "ABCD",
 * "itemId": "03"
 * }
 * ]
 * }
 * ]
 * }
 * }
 * ]
 * }
 */
public class DpubHwork {

    /**
     * Null until setHwork is called, so a reader must check it before iterating.
     */
    private List<HworkEntity> hwork;

    public void setHwork(List<HworkEntity> hwork) {
        this.hwork = hwork;
    }

    public List<HworkEntity> getHwork() {
        return hwork;
    }

    public static class HworkEntity {
        private String hworkId;
        private String hworkName;
        /**
         * pageNum is an int, so when it is never set it reads 0 rather than null, and a zero page
         * cannot be told apart from a missing one.
         */
        private int pageNum;
        /**
         * Holds both the exam and the subjective answers for this homework; null until set.
         */
        private HworkDataEntity hworkData;

        public void setHworkId(String hworkId) {
            this.hworkId = hworkId;
        }

        public void setHworkName(String hworkName) {
            this.hworkName = hworkName;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setHworkData(HworkDataEntity hworkData) {
            this.hworkData = hworkData;
        }

        public String getHworkId() {
            return hworkId;
        }

        public String getHworkName() {
            return hworkName;
        }

        public int getPageNum() {
            return pageNum;
        }

        public HworkDataEntity getHworkData() {
            return hworkData;
        }

        public static class HworkDataEntity {
            /**
             * exams and subjectives are independent lists. Either may be null or empty while the
             * other holds answers.
             */
            private List<ExamsEntity> exams;
            private List<SubjectivesEntity> subjectives;

            public void setExams(List<ExamsEntity> exams) {
                this.exams = exams;
            }

            public void setSubjectives(List<SubjectivesEntity> subjectives) {
                this.subjectives = subjectives;
            }

            public List<ExamsEntity> getExams() {
                return exams;
            }

            public List<SubjectivesEntity> getSubjectives() {
                return subjectives;
            }

            /**
             * One paper within the homework, identified by paperId and paperName, with its own
             * pageNum and answers list.
             */
            public static class ExamsEntity {
                private String paperId;
                private String paperName;
                private int pageNum;
                private List<AnswersEntity> answers;

                public void setPaperName(String paperName) {
                    this.paperName = paperName;
                }

                public void setPageNum(int pageNum) {
                    this.pageNum = pageNum;
                }

                public void setAnswers(List<AnswersEntity> answers) {
                    this.answers = answers;
                }

                public String getPaperName() {
                    return paperName;
                }

                public int getPageNum() {
                    return pageNum;
                }

                public List<AnswersEntity> getAnswers() {
                    return answers;
                }

                public String getPaperId() {
                    return paperId;
                }

                public void setPaperId(String paperId) {
                    this.paperId = paperId;
                }

                /**
                 * An exam answer keyed by questionNo and questionId, both strings. In the sample,
                 * questionNo "3" is quoted, matching the String type here, unlike the subjective
                 * itemNo.
                 */
                public static class AnswersEntity {
                    private String questionNo;
                    private String questionId;
                    private String answer;
                    /**
                     * answer and answerIds are separate strings; answerIds is not derived from
                     * answer here.
                     */
                    private String answerIds;

                    public void setQuestionNo(String questionNo) {
                        this.questionNo = questionNo;
                    }

                    public void setAnswer(String answer) {
                        this.answer = answer;
                    }

                    public String getQuestionNo() {
                        return questionNo;
                    }

                    public String getAnswer() {
                        return answer;
                    }

                    public String getAnswerIds() {
                        return answerIds;
                    }

                    public void setAnswerIds(String answerIds) {
                        this.answerIds = answerIds;
                    }

                    public String getQuestionId() {
                        return questionId;
                    }

                    public void setQuestionId(String questionId) {
                        this.questionId = questionId;
                    }
                }
            }

            /**
             * One page of subjective answers. Unlike ExamsEntity, it has no paper id or name, only
             * pageNum.
             */
            public static class SubjectivesEntity {
                private int pageNum;
                private List<AnswersEntity> answers;

                public void setPageNum(int pageNum) {
                    this.pageNum = pageNum;
                }

                public void setAnswers(List<AnswersEntity> answers) {
                    this.answers = answers;
                }

                public int getPageNum() {
                    return pageNum;
                }

                public List<AnswersEntity> getAnswers() {
                    return answers;
                }

                /**
                 * Shares its simple name with ExamsEntity.AnswersEntity but is a different class
                 * with different fields, so references need the enclosing class to tell the two
                 * apart.
                 */
                public static class AnswersEntity {
                    /**
                     * An int, matching the unquoted 2 in the sample; a missing value reads 0.
                     */
                    private int itemNo;
                    private String itemId;
                    /**
                     * Holds the whole response as one string, such as "ABCD" in the sample;
                     * splitting it is left to the reader.
                     */
                    private String answer;

                    public void setItemNo(int itemNo) {
                        this.itemNo = itemNo;
                    }

                    public void setAnswer(String answer) {
                        this.answer = answer;
                    }

                    public int getItemNo() {
                        return itemNo;
                    }

                    public String getAnswer() {
                        return answer;
                    }

                    public String getItemId() {
                        return itemId;
                    }

                    public void setItemId(String itemId) {
                        this.itemId = itemId;
                    }

                }
            }
        }
    }
}
