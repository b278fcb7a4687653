package core.app.modules.common

typealias PreferenceStore = common.app.module.core.PreferenceStore
