/*
 * Builds two lists of model objects from JSON literals embedded in the code, using Gson to parse
 * them. getTipsData parses the built-in behaviour items, then reads every stored Points record and
 * folds the distinct notes into that list. A note that matches a built-in name overwrites that
 * item's point value through setMasterItemPoint, and any other note becomes a new item.
 * getMasterChallengeData parses the challenge list and numbers its entries by position. The class
 * holds no fields, so each call parses afresh and returns a new list.
 */
package com.sellarel.sellarel.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellarel.sellarel.models.MasterChallenge;
import com.sellarel.sellarel.models.MasterPointItem;
import com.sellarel.sellarel.models.Points;

import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and no explicit constructor, so any instance behaves the same and one can be
 * created per use.
 */
public class NewDataForMigration {
    /**
     * Returns the built-in items first, in JSON order, followed by one new item per distinct
     * stored note that matches no built-in name, in the order the stored records are iterated.
     */
    public List<MasterPointItem> getTipsData() {
        // Each entry has a name, point, type and category. Names are later compared with stored
        // notes by exact, case-sensitive equality, so every character of a name, including its
        // quote marks and capitals, must match the note exactly. Point values here are positive
        // even for entries whose type is angry.
        String pointData = "[{\"name\":\"Saying ‘sorry'\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Being honest\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"For sharing\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Being compassionate\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Being helpful\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Saying ‘thank you’\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Showing respect to elders\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Being friendly\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Being patient\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Paying attention\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Being polite\",\"point\":5,\"type\":\"happy\",\"category\":\"Manners\"},{\"name\":\"Not saying ‘sorry'\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not being honest\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not sharing\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not being compassionate\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not being helpful\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not saying ‘thank you’\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not showing respect to elders\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not being friendly\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not Being patient\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not paying attention\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Not being polite\",\"point\":5,\"type\":\"angry\",\"category\":\"Manners\"},{\"name\":\"Picking up toys and books\",\"point\":5,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Setting the table\",\"point\":10,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Helping with grocery shopping\",\"point\":10,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Watering the garden\",\"point\":10,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Feeding pets\",\"point\":5,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Cleaning the bathroom sink\",\"point\":15,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Wiping down kitchen benches\",\"point\":15,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Mopping the floor\",\"point\":20,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Taking out rubbish\",\"point\":15,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Helping hang out washed clothes\",\"point\":15,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Making the bed\",\"point\":10,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Helping with meal preparation\",\"point\":20,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Helping with meal serving\",\"point\":10,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Put dirty clothes in the hamper\",\"point\":10,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Dusting furniture\",\"point\":10,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Tidying the room\",\"point\":15,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Put trash in garbage can\",\"point\":10,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Folding laundry\",\"point\":10,\"type\":\"happy\",\"category\":\"Chores\"},{\"name\":\"Not picking up toys and books\",\"point\":5,\"type\":\"angry\",\"category\":\"Chores\"},{\"name\":\"Not tidying the room\",\"point\":5,\"type\":\"angry\",\"category\":\"Chores\"},{\"name\":\"Brushing Teeth\",\"point\":5,\"type\":\"happy\",\"category\":\"Responsibility\"},{\"name\":\"Bathing\",\"point\":5,\"type\":\"happy\",\"category\":\"Responsibility\"},{\"name\":\"On time to bed\",\"point\":5,\"type\":\"happy\",\"category\":\"Responsibility\"},{\"name\":\"Waking up early\",\"point\":5,\"type\":\"happy\",\"category\":\"Responsibility\"},{\"name\":\"Copy writing\",\"point\":5,\"type\":\"happy\",\"category\":\"Responsibility\"},{\"name\":\"Homework\",\"point\":5,\"type\":\"happy\",\"category\":\"Responsibility\"},{\"name\":\"Cleanliness\",\"point\":5,\"type\":\"happy\",\"category\":\"Responsibility\"},{\"name\":\"Diary writing\",\"point\":10,\"type\":\"happy\",\"category\":\"Responsibility\"},{\"name\":\"Dressing up\",\"point\":5,\"type\":\"happy\",\"category\":\"Responsibility\"},{\"name\":\"Not brushing Teeth\",\"point\":5,\"type\":\"angry\",\"category\":\"Responsibility\"},{\"name\":\"Not bathing\",\"point\":5,\"type\":\"angry\",\"category\":\"Responsibility\"},{\"name\":\"Not on time to bed\",\"point\":5,\"type\":\"angry\",\"category\":\"Responsibility\"},{\"name\":\"Not doing Homework\",\"point\":5,\"type\":\"angry\",\"category\":\"Responsibility\"},{\"name\":\"Drawing\",\"point\":20,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Crafts\",\"point\":20,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Doing exercise\",\"point\":10,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Doing yoga\",\"point\":10,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Practicing Music\",\"point\":20,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Clean Handwriting\",\"point\":10,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Reading book\",\"point\":10,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Completed reading a book\",\"point\":50,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Got good grades in exam\",\"point\":25,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Taking care of siblings\",\"point\":10,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Wearing face mask\",\"point\":10,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Washing hands\",\"point\":10,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Social distancing\",\"point\":20,\"type\":\"happy\",\"category\":\"Others\"},{\"name\":\"Fighting with siblings\",\"point\":10,\"type\":\"angry\",\"category\":\"Others\"},{\"name\":\"Lying\",\"point\":10,\"type\":\"angry\",\"category\":\"Others\"},{\"name\":\"Too much screen time\",\"point\":15,\"type\":\"angry\",\"category\":\"Others\"},{\"name\":\"Disrespectful Behavior\",\"point\":15,\"type\":\"angry\",\"category\":\"Others\"},{\"name\":\"Whining\",\"point\":10,\"type\":\"angry\",\"category\":\"Others\"},{\"name\":\"Aggressive\",\"point\":10,\"type\":\"angry\",\"category\":\"Others\"},{\"name\":\"Greedy\",\"point\":15,\"type\":\"angry\",\"category\":\"Others\"},{\"name\":\"Cheating\",\"point\":20,\"type\":\"angry\",\"category\":\"Others\"},{\"name\":\"Bullying\",\"point\":25,\"type\":\"angry\",\"category\":\"Others\"}]";
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type at runtime, which Gson
        // needs to build MasterPointItem objects rather than generic maps.
        Type tipListType = new TypeToken<List<MasterPointItem>>() {}.getType();
        // This is the list that is mutated and returned: point values may be overwritten and new
        // items appended. Gson builds an ArrayList for a List target, so the later add calls on it
        // are supported.
        List<MasterPointItem> tipList = gson.fromJson(pointData, tipListType);

        // A second parse gives independent objects that are used only to collect built-in names.
        // The name lookup therefore covers exactly the JSON entries and never the items appended
        // to tipList below.
        List<MasterPointItem> defaultTips = gson.fromJson(pointData, tipListType);
        // Kept as a plain list, so each contains call in the merge loop is a linear scan over all
        // built-in names.
        ArrayList<String> tipNameList = new ArrayList<>();
        for (MasterPointItem item : defaultTips) {
            tipNameList.add(item.getName());
        }

        // Supplies the stored records whose notes are merged in. Their iteration order decides
        // which record wins when a note appears more than once.
        RealmResults<Points> storedPoints = Database.getAllPointList();

        // Merge each distinct stored note into the master list: known names take the stored point value, unknown ones are added under "Others"
        ArrayList<String> pointNames = new ArrayList<>();
        // Example: if records for Homework with point 8 and then point 12 come back in that order,
        // only the first is used and the built-in Homework item, whose default is 5, ends with 8.
        // The second record is skipped by the check below.
        for(Points data : storedPoints)
        {
            String note = data.getNote();
            // pointNames records each note already handled. A null note passes this check once, is
            // recorded, and then goes to the new-item branch, because no built-in name is null.
            if(!(pointNames.contains(note)))
            {
                pointNames.add(note);
                if((tipNameList.contains(note)))
                {
                    // The matched item keeps its name, type and category, and only its point
                    // changes. For example, Making the bed goes from 10 to whatever value the
                    // first matching record holds.
                    setMasterItemPoint(tipList,note,data.getPoint());
                }
                else
                {
                    // Items built here exist only in the returned list. A later call starts again
                    // from the JSON and rebuilds them from the stored records.
                    MasterPointItem tip = new MasterPointItem();
                    tip.setName(note);
                    tip.setPoint(data.getPoint());
                    // Stored records supply no category, so custom notes are filed under the fixed
                    // string Others, the same spelling the built-in list uses for its last group.
                    tip.setCategory("Others");
                    // The type is copied from the record rather than given a default, so a custom
                    // item keeps whichever type the stored data had for its first occurrence.
                    tip.setType(data.getType());
                    tipList.add(tip);
                }
            }
        }
        // The caller receives the merged list directly. Nothing here writes the merged values back
        // to the database.
        return tipList;
    }

    /**
     * Sets the point value on every item whose name equals name, not just the first. It does
     * not stop early, because the loop has no break. If nothing matches, the list is left
     * unchanged.
     */
    private void setMasterItemPoint(List<MasterPointItem> tipList, String name, Integer point) {
        // Scans the whole list, including items appended earlier in the merge. Because this runs
        // once per distinct matching note, the merge costs roughly the number of such notes times
        // the list size.
        for(MasterPointItem item : tipList)
        {
            // equals is called on name, a built-in name, so an appended item with a null name
            // is simply not matched.
            if(name.equals(item.getName()))
            {
                // Changes the object inside tipList in place, so the update shows up in the list
                // returned by getTipsData without any reassignment.
                item.setPoint(point);
            }
        }
    }

    /**
     * Unlike getTipsData, reads nothing from the database, so the result depends only on the
     * embedded JSON and is the same on every call.
     */
    public List<MasterChallenge> getMasterChallengeData() {
        // Keys map by name onto MasterChallenge fields. "placeholder" may be an empty string.
        String challengeData = "[{\"name\":\"Read a full book\",\"point\":100,\"placeholder\":\"For eg: Book name\",\"category\":\"Educational\"},{\"name\":\"Read a book and write a review\",\"point\":200,\"placeholder\":\"For eg: Book name\",\"category\":\"Educational\"},{\"name\":\"Read news paper and prepare news highlights\",\"point\":25,\"placeholder\":\"For eg: Date of news paper, news paper name etc\",\"category\":\"Educational\"},{\"name\":\"Learn to solve Rubix Cube\",\"point\":1000,\"placeholder\":\"For eg: Specify the variation, Target time etc\",\"category\":\"Educational\"},{\"name\":\"Learn to play Chess\",\"point\":1000,\"placeholder\":\"For eg:  Due date\",\"category\":\"Educational\"},{\"name\":\"Write a short story\",\"point\":100,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Write a poem\",\"point\":100,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Solve a puzzle\",\"point\":50,\"placeholder\":\"For eg: Share puzzle details\",\"category\":\"Educational\"},{\"name\":\"Learn 10 new words\",\"point\":10,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Write 1000 words you know\",\"point\":100,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Learn 10 words of a new language\",\"point\":25,\"placeholder\":\"For eg: Specify the language to learn, number of words\",\"category\":\"Educational\"},{\"name\":\"Solve a maths problem\",\"point\":25,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Create a simple website\",\"point\":1000,\"placeholder\":\"For eg: What all is expected in the webpage\",\"category\":\"Educational\"},{\"name\":\"Learn counting in a new language\",\"point\":100,\"placeholder\":\"For eg: Language\",\"category\":\"Educational\"},{\"name\":\"Learn a science experiment\",\"point\":100,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Learn new country names\",\"point\":100,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Learn to identify flags of different countries\",\"point\":100,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Prepare a QUIZ\",\"point\":50,\"placeholder\":\"For eg: Quiz type, number of questions etc\",\"category\":\"Educational\"},{\"name\":\"Attend a QUIZ online\",\"point\":25,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Solve Sudoku\",\"point\":25,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Research book titles of a famous author\",\"point\":50,\"placeholder\":\"For eg: Author name.\",\"category\":\"Educational\"},{\"name\":\"Start a blog\",\"point\":1000,\"placeholder\":\"\",\"category\":\"Educational\"},{\"name\":\"Make a blog post\",\"point\":100,\"placeholder\":\"For eg: Topic\",\"category\":\"Educational\"},{\"name\":\"Prepare a dish\",\"point\":50,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Make a short movie\",\"point\":500,\"placeholder\":\"For eg: Topic, Duration etc\",\"category\":\"Activities\"},{\"name\":\"Sing and record a song\",\"point\":50,\"placeholder\":\"For eg: Song details\",\"category\":\"Activities\"},{\"name\":\"Watch a movie and share a review\",\"point\":50,\"placeholder\":\"For eg: Movie details\",\"category\":\"Activities\"},{\"name\":\"Prepare a cooking video\",\"point\":100,\"placeholder\":\"For eg: Dish details, Duration\",\"category\":\"Activities\"},{\"name\":\"Build a house of cards\",\"point\":25,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Build a play house\",\"point\":100,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Video yourself telling a story\",\"point\":50,\"placeholder\":\"For eg: Duration\",\"category\":\"Activities\"},{\"name\":\"Choreograph a dance routine and record a video.\",\"point\":100,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Plant a tree\",\"point\":50,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Read to a sibling\",\"point\":25,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Do a playdough challenge\",\"point\":50,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Design an obstacle course\",\"point\":100,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Interview someone you know and record it\",\"point\":100,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Do a lego challenge\",\"point\":100,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Make a dessert\",\"point\":50,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Practice and perform a skit\",\"point\":50,\"placeholder\":\"\",\"category\":\"Activities\"},{\"name\":\"Pick a random object and draw it\",\"point\":50,\"placeholder\":\"\",\"category\":\"Arts & Crafts\"},{\"name\":\"Draw a cartoon character\",\"point\":50,\"placeholder\":\"For eg: specify the cartoon character\",\"category\":\"Arts & Crafts\"},{\"name\":\"Paint a picture\",\"point\":25,\"placeholder\":\"\",\"category\":\"Arts & Crafts\"},{\"name\":\"Decorate a cardboard box\",\"point\":25,\"placeholder\":\"\",\"category\":\"Arts & Crafts\"},{\"name\":\"Make a paper airplane\",\"point\":25,\"placeholder\":\"\",\"category\":\"Arts & Crafts\"},{\"name\":\"Make paper craft\",\"point\":25,\"placeholder\":\"\",\"category\":\"Arts & Crafts\"},{\"name\":\"Learn Origami\",\"point\":100,\"placeholder\":\"\",\"category\":\"Arts & Crafts\"},{\"name\":\"Make a collage\",\"point\":50,\"placeholder\":\"\",\"category\":\"Arts & Crafts\"},{\"name\":\"Create a comic book\",\"point\":100,\"placeholder\":\"For eg: number of pages\",\"category\":\"Arts & Crafts\"},{\"name\":\"Make a mask\",\"point\":50,\"placeholder\":\"\",\"category\":\"Arts & Crafts\"},{\"name\":\"Talk to a relative on phone\",\"point\":10,\"placeholder\":\"\",\"category\":\"Other\"},{\"name\":\"Donate some toys\",\"point\":50,\"placeholder\":\"\",\"category\":\"Other\"},{\"name\":\"Write a letter to someone\",\"point\":50,\"placeholder\":\"For eg: How many pages, to whom etc\",\"category\":\"Other\"},{\"name\":\"Play a multiplayer game\",\"point\":50,\"placeholder\":\"For eg: Game details, Duration\",\"category\":\"Other\"},{\"name\":\"Learn a magic trick\",\"point\":50,\"placeholder\":\"For eg: specify the trick\",\"category\":\"Other\"},{\"name\":\"Learn a magic trick and video yourself doing that trick\",\"point\":50,\"placeholder\":\"For eg: specify the trick\",\"category\":\"Other\"},{\"name\":\"Learn to Sew\",\"point\":150,\"placeholder\":\"\",\"category\":\"Other\"},{\"name\":\"Learn to fly a kite\",\"point\":50,\"placeholder\":\"\",\"category\":\"Other\"},{\"name\":\"Learn a musical instrument\",\"point\":1000,\"placeholder\":\"For eg: Play some chords, Play a song etc\",\"category\":\"Other\"},{\"name\":\"Learn a yoga pose\",\"point\":25,\"placeholder\":\"For eg: yoga pose name\",\"category\":\"Other\"},{\"name\":\"Create an exercise chart\",\"point\":50,\"placeholder\":\"\",\"category\":\"Other\"},{\"name\":\"Learn an inspirational Quote\",\"point\":10,\"placeholder\":\"\",\"category\":\"Other\"}]";

        Gson gson = new Gson();
        Type masterChallengeListType = new TypeToken<List<MasterChallenge>>() {}.getType();
        // The entries carry no id key, so every id comes from the numbering loop below rather than
        // from the parse.
        List<MasterChallenge> challengeMasterList = gson.fromJson(challengeData, masterChallengeListType);
        // Ids run from 0 in JSON order. "Read a full book" gets 0, "Read a book and write a
        // review" gets 1, and so on. Inserting, removing or reordering entries shifts the id of
        // every entry after that point.
        int index = 0;
        for(MasterChallenge item : challengeMasterList)
        {
            // The id is the item's position in the parsed list, which follows the JSON array order
            // because Gson fills the list in document order.
            item.setId(index);
            index++;
        }
        // Every item is numbered before the return, so the ids are unique and run from 0 to the
        // list size minus one.
        return challengeMasterList;
    }
}
