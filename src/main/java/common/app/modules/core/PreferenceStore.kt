package common.app.modules.core

typealias PreferenceStore = common.app.module.core.PreferenceStore
