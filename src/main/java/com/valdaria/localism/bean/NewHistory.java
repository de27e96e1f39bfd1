/*
 * Records one study result that links a phrase id and an account id by number, with a grade and a
 * study time. With no primary key, Realm lets several rows share the same pair.
 */
package com.valdaria.localism.bean;

import io.realm.RealmObject;

public class NewHistory extends RealmObject {
    private long localismId;
    private long accoutId;
    private int grade;
    private long studyTime;

    public long getAccoutId() {
        return accoutId;
    }

    public void setAccoutId(long accoutId) {
        this.accoutId = accoutId;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public long getLocalismId() {
        return localismId;
    }

    public void setLocalismId(long localismId) {
        this.localismId = localismId;
    }

    public long getStudyTime() {
        return studyTime;
    }

    public void setStudyTime(long studyTime) {
        this.studyTime = studyTime;
    }
}
