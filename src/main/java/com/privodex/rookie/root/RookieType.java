/*
 * Groups the app's action task ids, editing action types and action categories, and maps actions
 * and categories to fixed event strings. Each mapping method tests the constant against explicit
 * lists and returns null for any constant not listed, so callers must handle null. For ActionType,
 * asFlurryEventString and asFlurryParamString sort constants into the same three groups and differ
 * only in the decoration label, while asFlurryValueString gives one label per grouped constant.
 */
package com.privodex.rookie.root;

public class RookieType {

    public enum ActionTaskId {
        TASK_MAIN,
        TASK_SUB
    }

    public enum ActionType {

        /**
         * 설정
         */
        ACTION_LOAD_SETTING,

        /**
         * 카메라 진입
         */
        ACTION_LOAD_CAMERA,

        ACTION_LOAD_PICTURE,

        /**
         * 사진 불러오기
         */
        ACTION_LOAD,

        /**
         * Fx 메뉴
         */
        ACTION_FX,

        /**
         * Basic 수정 메뉴
         */
        ACTION_ADJUST_BASIC,

        /**
         * Deco 꾸미기 메뉴
         */
        ACTION_ADJUST_DECO,

        /**
         * 사진 저장
         */
        ACTION_SAVE,

        // Fx 필터
        ACTION_FX_FILTER,

        // Fx 텍스쳐
        ACTION_FX_TEXTURE,

        // Fx 라이트 리크
        ACTION_FX_LIGHT_LEAK,

        // 자르기
        ACTION_ADJUST_CROP,

        // 회전
        ACTION_ADJUST_ROTATE,

        // 자동보정
        ACTION_ADJUST_AUTO,

        // 노출
        ACTION_ADJUST_EXPOSURE,

        // 색상
        ACTION_ADJUST_COLOR,

        // 자연채도
        ACTION_ADJUST_VIBRANCE,

        // 화이트벨런스
        ACTION_ADJUST_WHITE_BALANCE,

        // 페이드
        ACTION_ADJUST_FADE,

        // 명암
        ACTION_ADJUST_HIGHLIGHT,

        // 선명
        ACTION_ADJUST_SHARPEN,

        // 이중노출
        ACTION_ADJUST_BLEND,

        // 텍스트
        ACTION_DECO_TEXT,

        // 스티커
        ACTION_DECO_STICKER,

        // 모양
        ACTION_DECO_SHAPE,

        // 작업 히스토리
        ACTION_TASK_HISTORY;

        /**
         * Returns "FilterMenu" for the three FX actions, "AdjustmentMenu" for the eleven adjust
         * actions from crop through blend, and "Decoration" for the three deco actions. The other
         * nine constants, such as ACTION_ADJUST_BASIC, ACTION_SAVE and ACTION_TASK_HISTORY, return
         * null.
         */
        public String asFlurryEventString() {

            String result = null;

            // Comparing with == is exact here because each enum constant exists only once.
            if (this == ACTION_FX_FILTER
                    || this == ACTION_FX_TEXTURE
                    || this == ACTION_FX_LIGHT_LEAK) {
                result = "FilterMenu";
            } else if (this == ACTION_ADJUST_CROP
                    || this == ACTION_ADJUST_ROTATE
                    || this == ACTION_ADJUST_AUTO
                    || this == ACTION_ADJUST_EXPOSURE
                    || this == ACTION_ADJUST_COLOR
                    || this == ACTION_ADJUST_VIBRANCE
                    || this == ACTION_ADJUST_WHITE_BALANCE
                    || this == ACTION_ADJUST_FADE
                    || this == ACTION_ADJUST_HIGHLIGHT
                    || this == ACTION_ADJUST_SHARPEN
                    || this == ACTION_ADJUST_BLEND) {
                result = "AdjustmentMenu";
            } else if (this == ACTION_DECO_TEXT
                    || this == ACTION_DECO_STICKER
                    || this == ACTION_DECO_SHAPE) {
                result = "Decoration";
            }

            return result;
        }

        /**
         * Uses the same groups as asFlurryEventString and differs only for decoration, which gives
         * "DecorationMenu". A constant added to a group in one method has to be added to the other
         * as well, or the two will disagree.
         */
        public String asFlurryParamString() {

            String result = null;

            if (this == ACTION_FX_FILTER
                    || this == ACTION_FX_TEXTURE
                    || this == ACTION_FX_LIGHT_LEAK) {
                result = "FilterMenu";
            } else if (this == ACTION_ADJUST_CROP
                    || this == ACTION_ADJUST_ROTATE
                    || this == ACTION_ADJUST_AUTO
                    || this == ACTION_ADJUST_EXPOSURE
                    || this == ACTION_ADJUST_COLOR
                    || this == ACTION_ADJUST_VIBRANCE
                    || this == ACTION_ADJUST_WHITE_BALANCE
                    || this == ACTION_ADJUST_FADE
                    || this == ACTION_ADJUST_HIGHLIGHT
                    || this == ACTION_ADJUST_SHARPEN
                    || this == ACTION_ADJUST_BLEND) {
                result = "AdjustmentMenu";
            } else if (this == ACTION_DECO_TEXT
                    || this == ACTION_DECO_STICKER
                    || this == ACTION_DECO_SHAPE) {
                result = "DecorationMenu";
            }

            return result;
        }

        /**
         * Gives one label for each FX, adjust and deco constant, and null for the other nine. Some
         * labels differ from the constant name: ACTION_ADJUST_AUTO gives "Clarity",
         * ACTION_ADJUST_WHITE_BALANCE gives "WB", ACTION_ADJUST_HIGHLIGHT gives "HighlightShadow"
         * and ACTION_ADJUST_BLEND gives "DoubleExposure".
         */
        public String asFlurryValueString() {

            String result = null;

            if (this == ACTION_FX_FILTER) {
                result = "Filter";
            } else if (this == ACTION_FX_TEXTURE) {
                result = "Texture";
            } else if (this == ACTION_FX_LIGHT_LEAK) {
                result = "LightLeak";
            } else if (this == ACTION_ADJUST_CROP) {
                result = "Crop";
            } else if (this == ACTION_ADJUST_ROTATE) {
                result = "Rotate";
            } else if (this == ACTION_ADJUST_AUTO) {
                result = "Clarity";
            } else if (this == ACTION_ADJUST_EXPOSURE) {
                result = "Exposure";
            } else if (this == ACTION_ADJUST_COLOR) {
                result = "Color";
            } else if (this == ACTION_ADJUST_VIBRANCE) {
                result = "Vibrance";
            } else if (this == ACTION_ADJUST_WHITE_BALANCE) {
                result = "WB";
            } else if (this == ACTION_ADJUST_FADE) {
                result = "Fade";
            } else if (this == ACTION_ADJUST_HIGHLIGHT) {
                result  = "HighlightShadow";
            } else if (this == ACTION_ADJUST_SHARPEN) {
                result = "Sharpen";
            } else if (this == ACTION_ADJUST_BLEND) {
                result = "DoubleExposure";
            } else if (this == ACTION_DECO_TEXT) {
                result = "Text";
            } else if (this == ACTION_DECO_STICKER) {
                result = "Sticker";
            } else if (this == ACTION_DECO_SHAPE) {
                result = "Shape";
            }

            return result;
        }

    }

    public enum ActionCategoryType {
        // 로드 그룹
        LOAD,

        // 초기
        NONE,

        // FX 그룹
        FX,

        // 에딧 기본 그룹
        ADJUST_BASIC,

        // 에딧 꾸미기 그룹
        ADJUST_DECO,

        // 세이브 그룹
        SAVE,

        // 히스토리 그룹
        HISTORY;

        /**
         * Every category except NONE maps to a label, and NONE returns null; LOAD maps to
         * "CameraMenu", not to a load label.
         */
        public String asFlurryEventString() {

            String result = null;

            if (this == LOAD) {
                result = "CameraMenu";
            } else if (this == FX) {
                result = "Filters";
            } else if (this == ADJUST_BASIC) {
                result = "Adjustment";
            } else if (this == ADJUST_DECO) {
                result = "Decorations";
            } else if (this == SAVE) {
                result = "Save";
            } else if (this == HISTORY) {
                result = "History";
            }

            return result;
        }

    }
}
