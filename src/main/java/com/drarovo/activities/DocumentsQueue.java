/*
 * Sorts Doc objects into four lists by a numeric type code and hands them out per kind or merged
 * into one list. getInstance builds a fresh queue on every call, so two callers never share state
 * through it. The getters return the live lists, so a caller's changes show up in the queue.
 */
package com.drarovo.activities;

import com.drarovo.data.model.Doc;

import java.util.ArrayList;

public class DocumentsQueue {
    private final ArrayList<Doc> photos;
    private final ArrayList<Doc> videos;
    private final ArrayList<Doc> notes;
    private final ArrayList<Doc> audioNotes;

    private DocumentsQueue() {
        photos = new ArrayList<>();
        videos = new ArrayList<>();
        notes = new ArrayList<>();
        audioNotes = new ArrayList<>();
    }

    private void addAudioNote(Doc doc) {
        audioNotes.add(doc);
    }

    private void addNote(Doc doc) {
        notes.add(doc);
    }

    private void addPhoto(Doc doc) {
        photos.add(doc);
    }

    private void addVideo(Doc doc) {
        videos.add(doc);
    }

    public static DocumentsQueue getInstance() {
        return new DocumentsQueue();
    }

    public void addDocument(Doc doc, int type) {
        // Codes map 1 to photo, 2 to video, 3 to audio note and 4 to note; any other code drops
        // the doc silently.
        switch (type) {
            case 1: {
                addPhoto(doc);
                break;
            }

            case 2: {
                addVideo(doc);
                break;
            }

            case 3: {
                addAudioNote(doc);
                break;
            }

            case 4: {
                addNote(doc);
                break;
            }
        }
    }

    public void clearQueue() {
        photos.clear();
        videos.clear();
        notes.clear();
        audioNotes.clear();
    }

    public ArrayList<Doc> getAllDocs() {
        // Builds a new list in the order photos, notes, audio notes, videos, which differs from
        // the type-code order.
        ArrayList<Doc> list = new ArrayList<>();
        list.addAll(getPhotos());
        list.addAll(getNotes());
        list.addAll(getAudioNotes());
        list.addAll(getVideos());
        return list;
    }

    public ArrayList<Doc> getAudioNotes() {
        return audioNotes;
    }

    public ArrayList<Doc> getNotes() {
        return notes;
    }

    public ArrayList<Doc> getPhotos() {
        return photos;
    }

    public ArrayList<Doc> getVideos() {
        return videos;
    }

    public boolean isNotEmpty() {
        // True when at least one of the four lists holds a doc.
        return !getPhotos().isEmpty() || !getVideos().isEmpty() || !getNotes().isEmpty()
                || !getAudioNotes().isEmpty();
    }
}
