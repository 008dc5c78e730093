package app.dialogs

// The dialog under the name the downloads screen uses: material-dialogs' MaterialDialog.
typealias MessageDialog = com.afollestad.materialdialogs.MaterialDialog
