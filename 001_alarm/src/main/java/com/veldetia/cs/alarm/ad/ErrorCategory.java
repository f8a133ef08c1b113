/*
 * Holds a category name and its explanation text; parseCategories in AdAlarmHandler creates one
 * per line, and AdAlarmEvent copies both values into the CATEGORY and CATEG_TEXT fields of an
 * alarm.
 */
package com.veldetia.cs.alarm.ad;

public class ErrorCategory{

    private String categoryName;
    private String categoryExplanation;

    public ErrorCategory(String name, String expl){
        categoryName = name;
        categoryExplanation = expl;
    }
    
    public String getCategoryName(){
        return categoryName;
    }
    
    public String getCategoryExaplanation(){
        return categoryExplanation;
    }

    public void setCategoryName(String name){
        categoryName = name;
    }

    public void setCategoryExplanation(String explanation){
        categoryExplanation = explanation;
    }
    
    @Override
    public String toString(){
        return ""+categoryName+", "+categoryExplanation;
    }
}
